// Stand-in for the sign-in SDK's Alipay device info; the device id is the analytics one.
package com.ali.user.mobile.info;

public class AlipayInfo {

    private static final AlipayInfo INSTANCE = new AlipayInfo();

    public static AlipayInfo getInstance() {
        return INSTANCE;
    }

    public String getApdid() {
        return AppInfo.getInstance().getUtdid();
    }
}
