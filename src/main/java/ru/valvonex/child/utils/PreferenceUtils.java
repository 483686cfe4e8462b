/*
 * Reads and writes one string in private shared preferences. The constructor is private, so the
 * class is used only through its static methods.
 */
package ru.valvonex.child.utils;

import android.content.Context;

/**
 * The uid lives where DAContext keeps it (prefs "ru.valvonex.child.da", key "uid"), so the
 * logger and the DA server get the same one.
 */
public class PreferenceUtils {

	private static final String PREF_NAME = "ru.valvonex.child.da";
	private static final String UID_TAG = "uid";

	/**
	 * An empty string when no uid is stored yet.
	 */
	public static String getUIDPreference(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(UID_TAG, "");
	}

	public static void saveUIDPreference(Context context, String uid) {
		// commit writes synchronously and blocks until the value is stored, so a read straight
		// after sees the new uid.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(UID_TAG, uid).commit();
	}

	private PreferenceUtils() {
	}
}
