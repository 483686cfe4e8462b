/*
 * Static UI helpers. They remember the focused video for each compilation in a private preferences
 * file, give the display title of a content item, and run a cached tablet check based on screen
 * size class and density.
 */
package ru.valvonex.child.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import ru.valvonex.child.data.BaseContent;

public class UiHelper {
	
	public static final String PREFS_NAME = "ivi_preferences";
	public static final String FOCUSED_PREF_NAME_TEMPL = "focused_%d";
	
	@SuppressLint("DefaultLocale")
	public static void saveFocusedVideoPreference(Context context, int compId, int videoId) {
		// The key embeds the compilation id, so compId 42 gives focused_42 and each compilation
		// keeps its own entry. commit writes synchronously before returning.
		String prefName = String.format(FOCUSED_PREF_NAME_TEMPL, compId);
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(prefName, videoId);
		editor.commit();
	}
	
	@SuppressLint("DefaultLocale")
	public static int getFocusedVideoPreference(Context context, int compId) {
		String prefName = String.format(FOCUSED_PREF_NAME_TEMPL, compId);
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Returns -1 when nothing has been saved for this compilation.
		return settings.getInt(prefName, -1);
	}
			
	public static String getVideoTitleWithCompliation(BaseContent video) {
		return video.Title;
	}
	
	/**
	 * Cache for isTablet: it is filled on the first call and never recomputed, so later
	 * configuration changes are not seen.
	 */
	private static boolean isConfigRead = false;
	private static boolean isTablet = false;

	@SuppressLint("NewApi")
	public static boolean isTablet(Context context) {
		if (isConfigRead) {
			return isTablet;
		}
		Configuration config = context.getResources().getConfiguration();
		int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		isConfigRead = true;
		isTablet = false;
		int densityDpi = metrics.densityDpi;
		// A tablet is xlarge at 160 dpi, or large at 160 or 240 dpi, or large at 213 dpi on API 13
		// and later. Every other combination, such as xlarge at 240, stays false.
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			if (densityDpi == 160) {
				isTablet = true;
			}
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			if (densityDpi == 160) {
				isTablet = true;
			} else if (densityDpi == 240) {
				isTablet = true;
			} else if (Build.VERSION.SDK_INT >= 13 && densityDpi == 213) {
				isTablet = true;
			}
		}
		return isTablet;
	}
}
