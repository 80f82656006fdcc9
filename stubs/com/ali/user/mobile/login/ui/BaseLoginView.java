// Stand-in for the sign-in SDK's login page as its presenters see it.
package com.ali.user.mobile.login.ui;

import com.ali.user.mobile.base.ui.BaseActivity;

public interface BaseLoginView {

    boolean isActive();

    void dismissLoading();

    BaseActivity getBaseActivity();
}
