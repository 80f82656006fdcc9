// Stand-in for the sign-in SDK's api entry: the same session as com.taobao.login4android.Login.
package com.taobao.login4android.api;

public class Login {

    public static String getUserId() {
        return com.taobao.login4android.Login.getUserId();
    }

    public static String getNick() {
        return com.taobao.login4android.Login.getNick();
    }
}
