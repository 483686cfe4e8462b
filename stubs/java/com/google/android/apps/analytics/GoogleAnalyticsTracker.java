/*
 * A stand-in for the old Google Analytics SDK v1 tracker (no served package has it), used by
 * ru.valvonex.child.utils.GaHelper. It sends nothing: it keeps the session, the custom variables
 * and the events in memory, and dispatch() writes the pending events to the log.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker sInstance;

	private String mAccountId;
	private final Map<Integer, String> mCustomVars = new HashMap<Integer, String>();
	private final List<String> mPending = new ArrayList<String>();

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (sInstance == null) {
			sInstance = new GoogleAnalyticsTracker();
		}
		return sInstance;
	}

	/**
	 * dispatchPeriod and context are ignored, so events wait for dispatch or stopSession, whereas
	 * the SDK dispatches every dispatchPeriod seconds when it is positive.
	 */
	public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
		mAccountId = accountId;
		mCustomVars.clear();
		mPending.clear();
	}

	public synchronized boolean setCustomVar(int index, String name, String value, int scope) {
		mCustomVars.put(index, name + "=" + value);
		return true;
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		if (mAccountId != null) {
			mPending.add(category + "/" + action + "/" + label + "/" + value + " " + mCustomVars.values());
		}
	}

	public synchronized boolean dispatch() {
		for (String event : mPending) {
			Log.i(TAG, mAccountId + " event " + event);
		}
		mPending.clear();
		return true;
	}

	public synchronized void stopSession() {
		dispatch();
		mAccountId = null;
	}
}
