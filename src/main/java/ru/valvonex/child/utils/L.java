/*
 * Logs exceptions at error level, with their stack trace, under tag L.
 */
package ru.valvonex.child.utils;

import android.util.Log;

/**
 * Logs through android.util.Log.
 */
public class L {

	private static final String TAG = "L";

	public static void e(Exception e) {
		Log.e(TAG, "error", e);
	}

	private L() {
	}
}
