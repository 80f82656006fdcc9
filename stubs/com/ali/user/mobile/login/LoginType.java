// Stand-in for the sign-in SDK's account types.
package com.ali.user.mobile.login;

public enum LoginType {
    TAOBAO_ACCOUNT
}
