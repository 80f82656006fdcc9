// Stand-in for the sign-in SDK's SMS login page: the mobile number typed in gets a code, and the
// code page takes over.
package com.ali.user.mobile.login.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.ali.user.mobile.login.LoginDataRepository;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.ui.ext.R;
import com.ali.user.mobile.ui.widget.BottomMenuFragment;
import com.ali.user.mobile.utils.ProtocolHelper;
import com.taobao.login4android.activity.auth.AlipayAuth;
import com.taobao.login4android.config.LoginSwitch;

public abstract class AliUserMobileLoginFragment extends BaseLoginFragment {

    protected EditText mMobileET;
    protected TextView mRegionTV;
    protected View mMobileClearBtn;
    protected View mLoginBtn;
    protected CheckBox mProtocolCB;
    protected String mSource;
    protected boolean mPreviousChecked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginParam param = argLoginParam();
        if (param != null) {
            mSource = param.source;
        }
        mPreviousChecked = getArguments() != null && getArguments().getBoolean("check");
    }

    @Override
    public void initViews(View view) {
        mMobileET = (EditText) view.findViewById(R.id.aliuser_login_mobile_et);
        mRegionTV = (TextView) view.findViewById(R.id.aliuser_region_tv);
        mMobileClearBtn = view.findViewById(R.id.aliuser_login_mobile_clear_iv);
        mLoginBtn = view.findViewById(R.id.aliuser_login_login_btn);
        mProtocolCB = (CheckBox) view.findViewById(R.id.aliuser_reg_checkbox);
        ProtocolHelper.setCheckBox(mProtocolCB, getPageName(), LoginSwitch.getSwitch("login_check_box", "true"), mPreviousChecked);
        isHistoryMode = mUserLoginActivity.mHistoryAccount != null
                && !TextUtils.isEmpty(mUserLoginActivity.mHistoryAccount.loginPhone);
        if (isHistoryMode) {
            mMobileET.setText(mUserLoginActivity.mHistoryAccount.loginPhone);
        }
        setOnClickListener(mMobileClearBtn, mLoginBtn);
        resizeMobileETPadding();
    }

    @Override
    public void onClick(View v) {
        if (v == mMobileClearBtn) {
            onDeleteAccount();
        } else if (v == mLoginBtn) {
            addCheckAction(LoginClickAction.ACTION_LOGIN);
        }
    }

    protected void addCheckAction(final int action) {
        runAfterProtocol(mProtocolCB, new Runnable() {
            @Override
            public void run() {
                if (action == LoginClickAction.ACTION_ALIPAY) {
                    goAlipay();
                } else {
                    sendSmsCode();
                }
            }
        });
    }

    private void sendSmsCode() {
        String mobile = mMobileET.getText().toString().trim();
        if (!LoginDataRepository.isMobile(mobile)) {
            toast(getString(R.string.aliuser_mobile_hint));
            return;
        }
        try {
            LoginApprearanceExtensions extensions = AliUserLogin.mAppreanceExtentions;
            Fragment codePage = extensions != null && extensions.getSmallSMSVerificationLoginFragment() != null
                    ? (Fragment) extensions.getSmallSMSVerificationLoginFragment().newInstance()
                    : new AliUserSMSLoginVerificationFragment();
            AliUserSMSLoginVerificationFragment.sendCodeAndOpen(this, codePage, mobile, mSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void goAlipay() {
        AlipayAuth.onAlipayLoginClick(this);
    }

    protected void onDeleteAccount() {
        mMobileET.setText("");
    }

    protected void resizeMobileETPadding() {
    }

    protected RegProtocolDialog getRegProtocolDialog() {
        return new RegProtocolDialog();
    }

    protected BottomMenuFragment getBottomMenuFragment() {
        return new BottomMenuFragment();
    }
}
