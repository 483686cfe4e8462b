/*
 * A stand-in for the Amazon Insights analytics SDK (no served package has it), used by
 * ru.valvonex.framework.utils.AmazonUtils, GAHelper and the kids MainActivity. It sends nothing:
 * its event client keeps the recorded events until they are submitted to the log.
 */
package com.amazon.insights;

public class AmazonInsights {

	private final EventClient mEventClient = new EventClient();
	private final SessionClient mSessionClient = new SessionClient();

	public EventClient getEventClient() {
		return mEventClient;
	}

	public SessionClient getSessionClient() {
		return mSessionClient;
	}
}
