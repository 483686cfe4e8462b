/*
 * A stand-in for the Amazon Insights event client (see AmazonInsights), used by GAHelper and the
 * kids MainActivity: recorded events wait until submitEvents writes them to the log.
 */
package com.amazon.insights;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventClient {

	private static final String TAG = "AmazonInsights";
	private final List<Event> mRecorded = new ArrayList<Event>();

	public Event createEvent(String eventType) {
		return new Event(eventType);
	}

	public synchronized void recordEvent(Event event) {
		mRecorded.add(event);
	}

	public synchronized void submitEvents() {
		for (Event event : mRecorded) {
			Log.i(TAG, event.toString());
		}
		mRecorded.clear();
	}
}
