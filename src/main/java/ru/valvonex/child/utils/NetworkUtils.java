/*
 * Static queries on the device's current network state through system services: whether the active
 * network is Wi-Fi, whether it is connected, and the mobile operator name. Each call reads the
 * state afresh and keeps nothing between calls.
 */
package ru.valvonex.child.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    public static boolean isWifiConnection(Context context) {
        boolean ret = false;
        ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();

        // With no active network, for example in airplane mode, the result is false; only the
        // network type is checked, not whether it is connected.
        if(info != null){
            int netType = info.getType();
            if (netType == ConnectivityManager.TYPE_WIFI) {
                ret = true;
            }
        }
        return ret;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean ret = false;
        if (mConnectivity != null) {
            NetworkInfo netInfo = mConnectivity.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                ret = true;
            }
        }
        return ret;
    }

    // Возвращает информацию об операторе
    public static String getOperatorInfo( Context context ) {
        TelephonyManager tel = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returned only when there is no telephony service; otherwise the operator name is
        // whatever the service reports.
        String ret = "UNKNOWN";
        if ( tel != null ) {
            ret = tel.getNetworkOperatorName();
        }
        return ret;
    }
}
