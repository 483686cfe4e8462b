/*
 * Produces a device identifier string for the app. getDeviceId returns a fixed value on emulator
 * builds and a fresh random number when the build asks for random ids. Otherwise it returns a
 * value cached in preferences, and calls generateId only when nothing is stored yet. generateId
 * tries the telephony device id, then ANDROID_ID, then the Wi-Fi MAC address, and pads a short
 * result into a fixed-length prefixed form.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.hippoapp.asyncmvp.core.PreferencesManager;

import java.util.Random;

import ru.valvonex.framework.BaseBuildConfiguration;

public class PaidUtils {
    public static String getDeviceId(final Context context) {
        String uniqueId;
        if (BaseBuildConfiguration.isRunOnEmulator) {
            uniqueId = "123456789";
        } else if (BaseBuildConfiguration.giveRandomDeviceId) {
            // Random value in 0..999999 seeded from the clock; it is not stored, so each call can
            // return a different id.
            uniqueId = String.valueOf(new Random(System.currentTimeMillis()).nextInt(1000000));
        } else {
            // The generated id is written back, so generation runs only while nothing is stored;
            // later calls return the same string.
            uniqueId = PreferencesManager.getInst().get("PREF_DEVICE_ID", null);
            if (uniqueId == null) {
                uniqueId = generateId(context);

                PreferencesManager.getInst().put("PREF_DEVICE_ID", uniqueId);
            }
        }
        return uniqueId;
    }

    /**
     * Функция сгенерирует уникальный id на основе доступной телефонной инфы
     */
    private static String generateId(final Context context) {
        String id = null;

        final TelephonyManager myTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            // Needs phone-state permission; a SecurityException leaves id null so the next source
            // is tried.
            id = myTelephonyManager.getDeviceId();
        } catch (SecurityException e) {
            // refused without READ_PHONE_STATE; the sources below are tried instead
        }
        if (id != null) L.dTag("VerimatrixId", "Id: ", id);


        // 2.3+
        if ((id == null) && (Build.VERSION.SDK_INT >= 9)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id != null) L.dTag("VerimatrixId", "Id: ", id);
        }


        // Fall back to the Wi-Fi MAC address
        if (id == null) {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                // The MAC is read only while a Wi-Fi network is connected and Wi-Fi is enabled.
                if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    if (wifi.isWifiEnabled()) {
                        final WifiInfo wifiInfo = wifi.getConnectionInfo();
                        id = wifiInfo.getMacAddress();
                        if (id != null) L.dTag("VerimatrixId", "Id: ", id);

                    }
                }
            }
        }

        if (id != null) {
            int idSize = 28;
            String prefix = "NXP_SW_ID_";
            // Pads to 28 characters in total: a 16-character id gives 28 - (10 + 16) = 2 zeros
            // after the prefix, and a 17-character MAC gives 1; an id of 18 or more characters is
            // returned unchanged, without the prefix.
            int length = idSize - (prefix.length() + id.length());
            if (length > 0) {
                final StringBuilder sb = new StringBuilder(idSize);
                sb.append(prefix);
                for (int i = 0; i < length; i++) {
                    sb.append("0");
                }
                sb.append(id);
                id = sb.toString();
            }
        }


        if (id == null) {
            // getDeviceId stores this fallback in preferences like any generated id, so it sticks
            // once saved.
            id = "NXP_SW_ID_not_set";
            Log.w("LVMediaPlayer", "Cannot generate Unique ID, try turning on Wifi");
        }
        return id;
    }
}
