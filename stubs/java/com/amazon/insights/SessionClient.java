/*
 * A stand-in for the Amazon Insights session client (see AmazonInsights), used by the kids
 * MainActivity: session starts and stops go to the log.
 */
package com.amazon.insights;

import android.util.Log;

public class SessionClient {

	private static final String TAG = "AmazonInsights";

	public void resumeSession() {
		Log.i(TAG, "session resumed");
	}

	public void pauseSession() {
		Log.i(TAG, "session paused");
	}
}
