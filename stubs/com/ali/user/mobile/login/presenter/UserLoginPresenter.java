// Stand-in for the sign-in SDK's account login presenter.
package com.ali.user.mobile.login.presenter;

import android.content.Intent;

import com.ali.user.mobile.login.ui.BaseLoginView;
import com.ali.user.mobile.model.LoginParam;

public class UserLoginPresenter extends BaseLoginPresenter {

    public UserLoginPresenter(BaseLoginView viewer, LoginParam loginParam) {
        super(viewer, loginParam);
    }

    public void onStart() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestory() {
        mViewer = null;
    }
}
