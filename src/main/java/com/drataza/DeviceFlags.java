/*
 * Loads the player's native library at most once, on the first query, and caches the outcome in a
 * static flag. isEnabled is the same load call, so any caller can trigger it. isSecureAllowed
 * checks only the running API level, and getLibraryName returns the bare name.
 */
package com.drataza;

import android.os.Build;
import android.util.Log;

/**
 * Device flags of the LV player: whether its native library is loaded, whether a secure surface
 * may be used, and the library's name.
 */
public final class DeviceFlags
{
    private static final String LIBRARY_NAME = "lvmediaplayer";

    /**
     * Stays false after a failed load, so each later call tries System.loadLibrary again.
     */
    private static boolean libraryLoaded = false;

    /**
     * Loads the native library once. A missing library is logged and gives false.
     * @return true if the library is loaded
     */
    public static synchronized boolean loadNativeLibrary()
    {
        // The method is synchronized, so two threads never load at once or read the flag while it
        // is being set.
        if (!libraryLoaded)
        {
            try
            {
                System.loadLibrary(LIBRARY_NAME);
                libraryLoaded = true;
            }
            catch (UnsatisfiedLinkError e)
            {
                Log.e("DeviceFlags", "native library lib" + LIBRARY_NAME + ".so not loaded: " + e.getMessage());
            }
        }
        return libraryLoaded;
    }

    /**
     * Whichever class asks first loads the library.
     * @return true if the natives can be used
     */
    public static boolean isEnabled()
    {
        return loadNativeLibrary();
    }

    /**
     * SurfaceView.setSecure exists from API level 17 on.
     */
    public static boolean isSecureAllowed()
    {
        return Build.VERSION.SDK_INT >= 17;
    }

    /**
     * @return the name without "lib" and ".so", which callers add
     */
    public static String getLibraryName()
    {
        return LIBRARY_NAME;
    }
}
