/*
 * Static screen and model checks: tablet detection goes to UiHelper, isLong reads the long-screen
 * bits of the configuration, and isNexus matches the model name.
 */
package ru.valvonex.child.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import ru.valvonex.child.ui.UiHelper;

public class Device {

	public static boolean isTablet(Context context) {
		return UiHelper.isTablet(context);
	}

	/**
	 * A long screen (about 16:9, such as 1280x720) rather than 16:10.
	 */
	public static boolean isLong(Context context) {
		int layout = context.getResources().getConfiguration().screenLayout;
		return (layout & Configuration.SCREENLAYOUT_LONG_MASK) == Configuration.SCREENLAYOUT_LONG_YES;
	}

	public static boolean isNexus(Context context) {
		// A case-sensitive substring match on Build.MODEL.
		return Build.MODEL != null && Build.MODEL.contains("Nexus");
	}

	private Device() {
	}
}
