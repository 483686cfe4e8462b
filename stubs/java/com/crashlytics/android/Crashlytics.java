/*
 * A stand-in for the Crashlytics crash reporter (no served package has it), used by
 * ru.valvonex.framework.view.GrandActivity and ru.valvonex.framework.utils.L. It sends nothing:
 * once started, the exceptions it is given go to the log.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	private static final String TAG = "Crashlytics";
	private static boolean sStarted;

	public static void start(Context context) {
		// The context is ignored; real Crashlytics initializes with it.
		sStarted = true;
	}

	public static void logException(Throwable throwable) {
		if (sStarted) {
			Log.w(TAG, "exception", throwable);
		}
	}
}
