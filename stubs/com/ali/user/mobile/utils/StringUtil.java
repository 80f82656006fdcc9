// Stand-in for the sign-in SDK's account masking.
package com.ali.user.mobile.utils;

import android.content.Context;
import android.text.TextUtils;

public class StringUtil {

    /** 13812345678 -> 138****5678; name@mail.com -> n***@mail.com; others keep first and last. */
    public static String hideAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return account;
        }
        if (account.matches("\\d{11}")) {
            return account.substring(0, 3) + "****" + account.substring(7);
        }
        int at = account.indexOf('@');
        if (at > 0) {
            return account.charAt(0) + "***" + account.substring(at);
        }
        if (account.length() <= 2) {
            return account.charAt(0) + "*";
        }
        return account.charAt(0) + "***" + account.charAt(account.length() - 1);
    }

    public static String hideAccountTitle(Context context, String account) {
        return hideAccount(account);
    }
}
