/*
 * Registers the app's small login page classes with the sign-in SDK by filling one
 * appearance-extensions object and storing it in a static field of AliUserLogin.
 */
package com.brilevan.treasure.common.login;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.ali.user.mobile.login.ui.small.AliUserFaceSmallFragment;
import com.ali.user.mobile.login.ui.small.AliUserMobileSmallFragment;
import com.ali.user.mobile.login.ui.small.AliUserRecommendSmallFragment;
import com.ali.user.mobile.login.ui.small.AliUserSMSLoginVerificationSmallFragment;
import com.ali.user.mobile.login.ui.small.AliUserSmallLoginFragment;
import com.ali.user.mobile.login.ui.small.OneKeyHistorySmallFragment;
import com.ali.user.mobile.login.ui.small.OneKeyLoginSmallFragment;

/**
 * Login UI setup: the app's own small login pages, handed to the sign-in SDK.
 */
public class LoginHelper {

    public static void init() {
        // A fresh object on each call, so calling init again replaces the earlier set instead of
        // merging with it.
        LoginApprearanceExtensions extensions = new LoginApprearanceExtensions();
        // Seven pages are mapped to small fragment classes: user, mobile, SMS verification,
        // one-key, one-key history, recommend and face login.
        extensions.setSmallUserLoginFragment(AliUserSmallLoginFragment.class);
        extensions.setSmallMobileLoginFragment(AliUserMobileSmallFragment.class);
        extensions.setSmallSMSVerificationLoginFragment(AliUserSMSLoginVerificationSmallFragment.class);
        extensions.setSmallOnekeyLoginFragment(OneKeyLoginSmallFragment.class);
        extensions.setSmallOneKeyLoginHistoryFragment(OneKeyHistorySmallFragment.class);
        extensions.setSmallRecommendLoginFragmemt(AliUserRecommendSmallFragment.class);
        extensions.setSmallFaceLoginFragment(AliUserFaceSmallFragment.class);
        // Assigned last, so the field only ever holds the object after all seven pages are set.
        AliUserLogin.mAppreanceExtentions = extensions;
    }
}
