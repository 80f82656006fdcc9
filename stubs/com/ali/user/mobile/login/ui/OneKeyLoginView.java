// Stand-in for the sign-in SDK's one-key login page as its presenter sees it.
package com.ali.user.mobile.login.ui;

import com.ali.user.mobile.data.model.Login2RegParam;

public interface OneKeyLoginView extends BaseLoginView {

    void onNeedVerifyMobileForReg(String title, String mobile);

    void onNeedReg(Login2RegParam regParam);
}
