// Stand-in for the sign-in SDK's device info: the analytics device id.
package com.ali.user.mobile.info;

import android.content.Context;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ut.device.UTDevice;

public class AppInfo {

    private static final AppInfo INSTANCE = new AppInfo();

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public String getUtdid() {
        Context context = DataProviderFactory.getApplicationContext();
        return context == null ? null : UTDevice.getUtdid(context);
    }

    public String getUmidToken() {
        return getUtdid();
    }
}
