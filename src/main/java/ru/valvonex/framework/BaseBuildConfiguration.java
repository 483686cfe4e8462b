/*
 * Keeps build-wide switches as public static fields, each with a default value; most are mutable
 * booleans, and a few are ints or strings. Reading any field that is not a compile-time constant
 * first triggers initialization of the whole class, and that includes the external storage path
 * lookup.
 */
package ru.valvonex.framework;

import android.os.Environment;

public class BaseBuildConfiguration {

    /**
     * This field and the other non-final switches are shared by the whole process: any class can
     * reassign them at run time, and every later reader sees the new value.
     */
    public static boolean needInternet                            = true;

    /** debug sources */
    /** Path to a local test video.*/
    public static final String LOCAL_VIDEO_PATH                   = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Movies/testvideo.mp4";
    /**
     * These three final booleans have literal initializers, so they are compile-time constants
     * that javac copies into the classes that read them. Changing one means rebuilding those
     * classes too.
     */
    public static final boolean isTestVideo                       = false;
    public static final boolean isTestHd                          = false;
    public static final boolean isTestPaidQualities               = false;
    /**
     * This depends on LOCAL_VIDEO_PATH being declared above it. Static initializers run in the
     * order they appear in the source, so moving this line above that one would leave it null.
     */
    public static       String testVideoUrl                       = LOCAL_VIDEO_PATH;

    public static boolean sendStatistics                          = true;

    public static boolean playTestUrl                             = false;
    public static boolean emulateMobileInternet                   = false;

    public static boolean stopAfterPreroll                        = false;
    public static boolean onlyLoadAvdBlock                        = false;
    public static boolean errorVastVideoUrl                       = false;
    public static boolean emulateQualityAutodecrease              = false;
    public static boolean emulateSlowVideoLoading                 = false;
    public static boolean emulateVerySlowInternet                 = false;
    public static int timeOfLoading                               = 10000;

    public static boolean moreThanOneAdvertisement                = false;
    public static boolean emulateVideoDataLoadingFailed           = false;
    public static boolean sendContentTimeEverySecond              = false;
    public static boolean isRunOnEmulator                         = false;
    public static boolean isTestBilling                           = false;
    public static boolean giveRandomDeviceId                      = false;
    public static boolean emulateVcasBindingFailed                = false;

    public static boolean isAdvertisementEnable                   = true;
    public static boolean showAdvertisement                       = true;
    public static int useTestXmlForVast                           = -1;
    public static boolean secondAdvertisementVast                 = false;
    public static boolean emulateEmptyMediaFileNode               = false;
    public static boolean isAmazonEnabled                         = true;
    public static int creditsAtSecond                             = -1;
    public static boolean submitPurchase                          = true;
}
