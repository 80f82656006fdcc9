/*
 * Builds a JSON object that describes the device: OS name and release, model, the id from
 * DeviceUtil, and the current Wi-Fi SSID and IPv4 address read through WifiManager.
 */
package com.tmall.wireless.disguiser.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息，序列化为JSON
 */

public class DeviceInfo {
    private Context mContext;

    public DeviceInfo(Context mContext) {
        this.mContext = mContext;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        //获取ip地址
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        int ip = wi.getIpAddress();

        String local_ip = Formatter.formatIpAddress(ip);

        // 获取ssid
        String ssid = wi.getSSID();
        // An SSID can come back wrapped in double quotes; when its first character is a quote,
        // every quote character in it is removed.
        if (ssid.startsWith("\"")) {
            ssid = ssid.replace("\"", "");
        }

        // A JSONException stops the remaining puts, and the object is returned with only the keys
        // added so far.
        try {
            json.put("system_name", "android");
            json.put("system_version", Build.VERSION.RELEASE);
            json.put("device_model", Build.MODEL);
            json.put("device_id", DeviceUtil.getDeviceId(mContext));
            json.put("ssid", ssid);
            json.put("local_ip", local_ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
