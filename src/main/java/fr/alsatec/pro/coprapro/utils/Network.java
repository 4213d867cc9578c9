/*
 * Reads the active network from ConnectivityManager and reports whether it is connected and what
 * kind it is. Both public methods go through activeNetwork, so a missing manager counts as no
 * connection, and so does having no active network.
 */
package fr.alsatec.pro.coprapro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The state of the device's active network.
 */
public class Network {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when a network is connected.
     */
    public static boolean isInternet(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * "Wifi", or the class of the mobile network ("2G", "3G", "4G", "5G", "?" when unknown), or "-"
     * when there is no connection.
     */
    public static String getNetworkClass(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) return "-";
        // Wi-Fi is recognised by its type first. Any other connected type is classed by its
        // subtype below.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "Wifi";
        switch (info.getSubtype()) {
            // The cases group TelephonyManager's radio types by generation: HSPAP falls under 3G,
            // LTE alone gives 4G and NR gives 5G.
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // A subtype not listed above gives "?", for example NETWORK_TYPE_UNKNOWN (0) or a type
            // that none of the cases names.
            default:
                return "?";
        }
    }
}
