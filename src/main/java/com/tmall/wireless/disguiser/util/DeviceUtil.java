/*
 * Supplies a device id and the Bluetooth adapter name.
 */
package com.tmall.wireless.disguiser.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceUtil {
    public static String getDeviceId(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Build.SERIAL is used unless it is empty or "unknown"; otherwise the id is ANDROID_ID
        // with a leading "_", such as "_9f3a".
        if (!TextUtils.isEmpty(Build.SERIAL) && !TextUtils.equals(Build.SERIAL, "unknown")) {
            return Build.SERIAL;
        }
        return "_" + android_id;
    }

    public static String getPhoneName() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter, the name is an empty string.
        if (null != bt) {
            return bt.getName();
        } else {
            return "";
        }
    }


}
