/*
 * A stand-in for the Yandex Metrica 1.x counter (no served package has it), used by
 * ru.valvonex.framework.model.GAHelper and the kids activities. It sends nothing: the activity
 * sessions, events and errors it is given go to the log.
 */
package com.yandex.metrica;

import android.app.Activity;
import android.util.Log;

public class Counter {

	private static final String TAG = "Counter";
	private static Counter sInstance;

	public static synchronized Counter sharedInstance() {
		if (sInstance == null) {
			sInstance = new Counter();
		}
		return sInstance;
	}

	public void onResumeActivity(Activity activity) {
		Log.i(TAG, "resume " + activity.getClass().getSimpleName());
	}

	public void onPauseActivity(Activity activity) {
		Log.i(TAG, "pause " + activity.getClass().getSimpleName());
	}

	public void reportEvent(String event) {
		Log.i(TAG, "event " + event);
	}

	public void reportError(String message, Throwable error) {
		Log.w(TAG, "error " + message, error);
	}
}
