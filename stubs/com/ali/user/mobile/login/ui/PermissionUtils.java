// Stand-in for the sign-in SDK's phone-permission prompt of the SMS and face pages: the stand-in
// reads no phone state that needs a prompt, so there is nothing to ask.
package com.ali.user.mobile.login.ui;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.ali.user.mobile.base.ui.BaseActivity;

public class PermissionUtils {

    public static void onResume(BaseActivity activity, Context context, FragmentManager fm, String page) {
    }

    public static void onActivityResult(BaseActivity activity, Context context, String page) {
    }
}
