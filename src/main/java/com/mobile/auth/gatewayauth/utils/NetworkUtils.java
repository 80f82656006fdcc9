/*
 * Reads the SIM operator code, a coarse label for the active network and the first IPv4 address
 * that is not loopback. Each method catches every Throwable, so a missing service or permission
 * gives a fixed fallback ("", "unknown" or null) instead of an exception.
 */
package com.mobile.auth.gatewayauth.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network values of the terminal info.
 */
public class NetworkUtils {

    /**
     * The SIM operator's MCC+MNC, e.g. "46000"; "" when there is none.
     */
    public static String getOperatorCode(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service and a null operator both end as "", so this method never
            // returns null.
            String code = tm == null ? null : tm.getSimOperator();
            return code == null ? "" : code;
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * "wifi", "2G", "3G", "4G" or "5G" for the active network, "none" without one, "unknown"
     * otherwise.
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that exists but is still connecting counts as "none", the same as no
            // network at all.
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            // Anything that is neither Wi-Fi nor mobile, such as Ethernet, stops here as "unknown"
            // before the subtype is read.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return "unknown";
            }
            // The radio subtype decides the generation: an LTE subtype gives "4G", and any subtype
            // missing from every list falls to "unknown".
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                // IWLAN is grouped with LTE, so it is reported as "4G".
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return "unknown";
            }
        } catch (Throwable t) {
            return "unknown";
        }
    }

    /**
     * The first IPv4 address of an interface other than loopback; null when there is none.
     */
    public static String getInnerIp() {
        try {
            // Interfaces and addresses are walked in the order the system lists them, and the
            // first match wins; a null interface list makes Collections.list throw, and the catch
            // turns that into a logged null.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are skipped even when they are the only ones, which also
                    // yields null.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable t) {
            LogUtils.logError("no inner ip: " + t);
        }
        return null;
    }
}
