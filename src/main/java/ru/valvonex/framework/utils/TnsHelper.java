/*
 * Sends fire-and-forget HTTP GET hits to a measurement counter when the app opens and as video
 * playback reaches start, 25, 50, 75 percent and end. Each URL joins the base, a per-second hashed
 * identifier from getIdent, a fixed middle part, the phone or tablet platform code, the event
 * suffix and the caller's random number. loadUrl sends each hit on a new thread, with a cookie
 * carrying a per-process GUID.
 */
package ru.valvonex.framework.utils;

import android.provider.Settings;
import android.text.TextUtils;

import com.hippoapp.asyncmvp.core.Presenter;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class TnsHelper {
    /**
     * Created in the static block and recreated in loadUrl if still null, so every request in one
     * process carries the same value.
     */
    private static String GUID = null;

    public static final String URL = "http://www.tns-counter.ru/V13a**ivi";
    public static final String URL_MID = "**ivi_ru/ru/UTF-8/tmsec=";
    public static final String URL_END_APP = "/";
    public static final String URL_END_START = "-start/";
    public static final String URL_END_25 = "-25/";
    public static final String URL_END_50 = "-50/";
    public static final String URL_END_75 = "-75/";
    public static final String URL_END_END = "-end/";

    private static String createGuid() {
        // Takes the 32 hex digits of a random UUID with dashes removed, uppercases them and keeps
        // the first 27.
        return UUID.randomUUID().toString().toUpperCase().replace("-", "").substring(0, 27);
    }

    static {
        try {
            GUID = createGuid();
        } catch (Exception e) {
            L.e(e);
        }
    }

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy-HH-mm-ss", new Locale("ru"));

    public static String getPlatform() {
        return BaseUtils.isTablet()? BaseConstants.TNS_TAB_PLATFORM : BaseConstants.TNS_PHONE_PLATFORM;
    }

    public static String getMd5Hash(String s) {
        MessageDigest m = null;
        String hash = null;
        try {
            m = MessageDigest.getInstance("MD5");
            // BigInteger drops leading zero digits, so a digest starting with byte 0x0a prints as
            // 31 characters and gets one "0" prepended to reach 32; the bytes use the platform
            // default charset.
            hash = new BigInteger(1, m.digest(s.getBytes())).toString(16);
            while (hash.length() < 32) hash = "0" + hash;

        } catch (NoSuchAlgorithmException e) {
            L.e("MD5", e);
        }
        // Null when MD5 is unavailable.
        return hash;

    }

    public static String getIdent() {
        String ident = null;
        StringBuilder identStr = new StringBuilder();
        Date date = new Date();

        // Six two-digit fields split on dashes and rejoined into twelve digits, so the ident
        // changes every second.
        String[] dateStr = dateFormat.format(date).split("-");

        for (String s : dateStr) identStr.append(s);
        // The ANDROID_ID lookup goes through the Presenter's application context rather than a
        // caller-supplied one.
        identStr.append(Settings.Secure.getString(Presenter.getInst().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID)).append("ivithebest");

        // ident = md5(digits of the current date and time + ANDROID_ID + "ivithebest")
        ident = getMd5Hash(identStr.toString());

        return ident;
    }

    public static void openApplication(int random) {
        // The random number comes last, after the event suffix.
        loadUrl(URL + getIdent() + URL_MID + getPlatform() + URL_END_APP + random);
    }

    public static void startVideo(int random) {
        loadUrl(URL + getIdent() + URL_MID + getPlatform() + URL_END_START + random);
    }

    public static void startVideo25(int random) {
        loadUrl(URL + getIdent() + URL_MID + getPlatform() + URL_END_25 + random);
    }

    public static void startVideo50(int random) {
        loadUrl(URL + getIdent() + URL_MID + getPlatform() + URL_END_50 + random);
    }

    public static void startVideo75(int random) {
        loadUrl(URL + getIdent() + URL_MID + getPlatform() + URL_END_75 + random);
    }

    public static void endVideo(int random) {
        loadUrl(URL + getIdent() + URL_MID + getPlatform() + URL_END_END + random);
    }

    public static void loadUrl(final String string) {
        Thread t = new Thread() {

            @Override
            public void run() {
                // Null or empty URLs are skipped; any failure is logged, not thrown.
                if (!TextUtils.isEmpty(string)) {
                    try {
                        if (GUID == null) GUID = createGuid();
                        java.net.URL url = new java.net.URL(string);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setRequestProperty("Connection", "Keep-Alive");
                        urlConnection.setRequestProperty("Cookie", "guid=" + GUID);
                        urlConnection.setRequestProperty("User-Agent", BaseConstants.USER_AGENT);
                        urlConnection.connect();
                        // Reading the content makes the request run to completion; the response
                        // itself is discarded.
                        urlConnection.getContent();
                    } catch (Exception e) {
                        L.e(e);
                    }
                }
            }

        };

        t.start();
    }
}
