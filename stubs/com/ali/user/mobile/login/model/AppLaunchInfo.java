// Stand-in for the sign-in SDK's launch recommendation: login types in the server's order.
package com.ali.user.mobile.login.model;

import java.util.List;

public class AppLaunchInfo {

    public List<String> sortedRecommendLoginTypes;
    public List<String> deviceMaskMobiles;
    public long expireTime;
    public LoginValidators loginValidators;
    public TestValue testValue;

    public static class LoginValidators {
        public boolean verify;
        public boolean preCheckVerify;
    }

    public static class TestValue {
        public boolean isRegOpen;
    }
}
