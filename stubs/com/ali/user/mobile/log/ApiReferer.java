// Stand-in for the sign-in SDK's trace ids: one id per login attempt.
package com.ali.user.mobile.log;

public class ApiReferer {

    public static String generateTraceId(String loginType, String page) {
        return loginType + "_" + page + "_" + System.currentTimeMillis();
    }
}
