// Stand-in for the A/B SDK's device info: the udid is the analytics device id of the app.
package com.alibaba.ut.abtest.internal.util;

import android.content.Context;

import com.ut.device.UTDevice;

import app.boot.AppContext;

public class DeviceInfo {

    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public String getUdid() {
        Context context = AppContext.getInstance().getContext();
        return context == null ? null : UTDevice.getUtdid(context);
    }
}
