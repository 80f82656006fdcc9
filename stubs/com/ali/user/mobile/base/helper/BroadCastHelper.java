// Stand-in for the sign-in SDK's broadcasts: local ones through LocalBroadcastManager, LoginAction
// names to the app's receivers.
package com.ali.user.mobile.base.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.taobao.login4android.broadcast.LoginAction;

public class BroadCastHelper {

    public static void sendLocalBroadCast(Intent intent) {
        Context context = DataProviderFactory.getApplicationContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public static void sendBroadcast(LoginAction action) {
        Context context = DataProviderFactory.getApplicationContext();
        if (context != null) {
            Intent intent = new Intent(action.name());
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
