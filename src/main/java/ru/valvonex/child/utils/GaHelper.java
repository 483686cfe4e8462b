/*
 * Reference-counts Google Analytics sessions. The first start creates the shared tracker, and the
 * tracker stops only when stops balance the starts. Events sent while no tracker exists are only
 * logged.
 */
package ru.valvonex.child.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import ru.valvonex.child.ui.UiHelper;

public class GaHelper {

	private static String TAG = "GaHelper";
	private static String mPlatform = "Android-kids-tablets";
	private static GoogleAnalyticsTracker mTracker;
	private static int mSessionCount = 0;


	/**
	 * The platform label is recomputed on every call. Only the first call creates the tracker and
	 * tags the session with the label.
	 */
	public static void startSession(String googleAnalyticsId, Context context) {
		mPlatform = UiHelper.isTablet(context) ? "Android-kids-tablets" : "Android-kids-phones";

		if (null == mTracker) {
			mTracker = GoogleAnalyticsTracker.getInstance();
			mTracker.startNewSession(googleAnalyticsId, 10, context);

			mTracker.setCustomVar(1, "Platform", mPlatform, 1);
		}

		mSessionCount++;
	}

	/**
	 * Example: after two starts, one stop leaves the count at 1 and the tracker running. The
	 * second stop brings it to 0, then stops the tracker and clears it.
	 */
	public static void stopSession() {
		mSessionCount--;
		if (mSessionCount <= 0) {
			if (mTracker != null) {
				mTracker.stopSession();
				mTracker = null;
			}
		}
	}

	public static void trackEvent(String eventCathegory, String eventAction) {
		if (mTracker != null) {
			// The label is set again on each event, so events carry the label from the latest
			// startSession. dispatch() then sends the event right away.
			mTracker.setCustomVar(1, "Platform", mPlatform, 1);
			mTracker.trackEvent(
					eventCathegory,
					eventAction,
					"",
					0);
			mTracker.dispatch();
		} else {
			Log.d(TAG, "no any google tracker");
		}
	}

	private GaHelper() {

	}
}
