// Stand-in for the sign-in SDK's settings holder.
package com.ali.user.mobile.app.dataprovider;

import android.content.Context;

import com.taobao.login4android.Login;

public class DataProviderFactory {

    private static final DataProvider PROVIDER = new DataProvider();

    public static DataProvider getDataProvider() {
        return PROVIDER;
    }

    public static Context getApplicationContext() {
        return Login.getApplicationContext();
    }
}
