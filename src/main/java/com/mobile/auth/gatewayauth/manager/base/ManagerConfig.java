/*
 * Holds the Android Context and GatewayOptions passed to the constructor; this class has no
 * getters for either.
 */
package com.mobile.auth.gatewayauth.manager.base;

import android.content.Context;

import com.mobile.auth.GatewayOptions;

public class ManagerConfig {

    private Context context;
    private GatewayOptions config;

    public ManagerConfig(Context context, GatewayOptions config) {
        this.context = context;
        this.config = config;
    }
}
