/*
 * Returns true when Build.MODEL equals one of the listed exact model names, ignoring case, or
 * starts with a listed prefix, ignoring case; otherwise it returns false.
 */
package com.drataza;

import android.os.Build;

import java.util.Locale;

/**
 * Detects HTC Sensation devices by model name.
 */
public final class HtcDevices 
{
    private static final String[] exactModels = { "2710E", "X315", "Z710E" }; // exact model names
    private static final String[] prefixModels = { "HTC Sensation" }; // model name prefixes

    public static boolean isHtcSensation()
    {
	String model = Build.MODEL;
    for (String bugged : exactModels) {
    	if (model.equalsIgnoreCase(bugged)) {
    		return true;
    	}
    }
    for (String bugged : prefixModels) {
    	// Lowercasing both sides with Locale.US keeps the prefix test the same whatever the
    	// device's default locale is.
    	if (model.toLowerCase(Locale.US).startsWith(bugged.toLowerCase(Locale.US))) {
    		return true;
    	}
    }
    return false;
    }
}
