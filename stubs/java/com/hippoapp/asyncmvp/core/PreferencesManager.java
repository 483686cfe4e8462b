/*
 * A stand-in for the AsyncMvp preferences helper (no served package has it), used by the kids
 * program, its framework and its player: typed get and put over the application's default
 * SharedPreferences. The application creates it with initInst.
 */
package com.hippoapp.asyncmvp.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesManager {

	private static PreferencesManager sInstance;

	private final SharedPreferences mPreferences;

	private PreferencesManager(SharedPreferences preferences) {
		mPreferences = preferences;
	}

	public static synchronized void initInst(Context context) {
		sInstance = new PreferencesManager(PreferenceManager.getDefaultSharedPreferences(context));
	}

	public static PreferencesManager getInst() {
		return sInstance;
	}

	public boolean get(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public String get(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public int get(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public long get(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public void put(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).apply();
	}

	public void put(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}

	public void put(String key, int value) {
		mPreferences.edit().putInt(key, value).apply();
	}

	public void put(String key, long value) {
		mPreferences.edit().putLong(key, value).apply();
	}
}
