// Stand-in for the sign-in SDK's appearance extensions: the app's fragment classes for each login page.
package com.ali.user.mobile.common.api;

public class LoginApprearanceExtensions {

    private Class<?> smallUserLoginFragment;
    private Class<?> smallMobileLoginFragment;
    private Class<?> smallSMSVerificationLoginFragment;
    private Class<?> smallOnekeyLoginFragment;
    private Class<?> smallOneKeyLoginHistoryFragment;
    private Class<?> smallRecommendLoginFragmemt;
    private Class<?> smallFaceLoginFragment;
    private boolean needRegister;

    public Class<?> getSmallUserLoginFragment() {
        return smallUserLoginFragment;
    }

    public void setSmallUserLoginFragment(Class<?> clazz) {
        smallUserLoginFragment = clazz;
    }

    public Class<?> getSmallMobileLoginFragment() {
        return smallMobileLoginFragment;
    }

    public void setSmallMobileLoginFragment(Class<?> clazz) {
        smallMobileLoginFragment = clazz;
    }

    public Class<?> getSmallSMSVerificationLoginFragment() {
        return smallSMSVerificationLoginFragment;
    }

    public void setSmallSMSVerificationLoginFragment(Class<?> clazz) {
        smallSMSVerificationLoginFragment = clazz;
    }

    public Class<?> getSmallOnekeyLoginFragment() {
        return smallOnekeyLoginFragment;
    }

    public void setSmallOnekeyLoginFragment(Class<?> clazz) {
        smallOnekeyLoginFragment = clazz;
    }

    public Class<?> getSmallOneKeyLoginHistoryFragment() {
        return smallOneKeyLoginHistoryFragment;
    }

    public void setSmallOneKeyLoginHistoryFragment(Class<?> clazz) {
        smallOneKeyLoginHistoryFragment = clazz;
    }

    public Class<?> getSmallRecommendLoginFragmemt() {
        return smallRecommendLoginFragmemt;
    }

    public void setSmallRecommendLoginFragmemt(Class<?> clazz) {
        smallRecommendLoginFragmemt = clazz;
    }

    public Class<?> getSmallFaceLoginFragment() {
        return smallFaceLoginFragment;
    }

    public void setSmallFaceLoginFragment(Class<?> clazz) {
        smallFaceLoginFragment = clazz;
    }

    public boolean needRegister() {
        return needRegister;
    }
}
