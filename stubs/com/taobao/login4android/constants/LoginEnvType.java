// Stand-in for the sign-in SDK's environment types (ONLINE for the app, DEV for a daily server).
package com.taobao.login4android.constants;

public enum LoginEnvType {
    ONLINE(3),
    DEV(1);

    private final int sdkEnvType;

    LoginEnvType(int sdkEnvType) {
        this.sdkEnvType = sdkEnvType;
    }

    public int getSdkEnvType() {
        return sdkEnvType;
    }
}
