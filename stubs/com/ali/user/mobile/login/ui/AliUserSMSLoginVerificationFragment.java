// Stand-in for the sign-in SDK's SMS code page: the code sent to the mobile logs it in.
package com.ali.user.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ali.user.mobile.callback.RpcRequestCallback;
import com.ali.user.mobile.login.LoginDataRepository;
import com.ali.user.mobile.login.presenter.UserLoginPresenter;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.ui.ext.R;
import com.alibaba.fastjson.JSON;

public class AliUserSMSLoginVerificationFragment extends BaseLoginFragment {

    protected LoginParam loginParam;
    protected String mOutterSourcePage;
    protected EditText mCodeET;
    protected View mLoginBtn;
    protected UserLoginPresenter mUserLoginPresenter;

    /** Sends a code to the mobile, then opens the code page for it. */
    public static void sendCodeAndOpen(final BaseLoginFragment from, final Fragment codePage, String mobile, String source) {
        final LoginParam param = new LoginParam();
        param.loginAccount = mobile;
        param.countryCode = "CN";
        param.phoneCode = "+86";
        param.source = source;
        param.loginSourcePage = from.getPageName();
        LoginDataRepository.getInstance().sendSmsCode(mobile, new RpcRequestCallback() {
            @Override
            public void onSuccess(RpcResponse response) {
                Bundle args = new Bundle();
                args.putString("PARAM_LOGIN_PARAM", JSON.toJSONString(param));
                args.putString("source_page", from.getPageName());
                codePage.setArguments(args);
                from.mUserLoginActivity.addFragment(new Intent(), codePage, "aliuser_sms_login_verify");
            }

            @Override
            public void onError(RpcResponse response) {
                from.toast(response.message);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginParam = argLoginParam();
        mOutterSourcePage = getArguments() == null ? null : getArguments().getString("source_page");
        mUserLoginPresenter = new UserLoginPresenter(this, loginParam);
    }

    @Override
    protected int getLayoutContent() {
        return R.layout.aliuser_fragment_sms_login_verification_small;
    }

    @Override
    public void initViews(View view) {
        mCodeET = (EditText) view.findViewById(R.id.aliuser_sms_code_et);
        mLoginBtn = view.findViewById(R.id.aliuser_login_login_btn);
        setOnClickListener(mLoginBtn);
    }

    @Override
    public void onClick(View v) {
        if (v == mLoginBtn) {
            String code = mCodeET.getText().toString().trim();
            if (TextUtils.isEmpty(code) || loginParam == null) {
                toast(getString(R.string.aliuser_sms_code_hint));
                return;
            }
            loginParam.smsCode = code;
            loginParam.loginSourceType = "smsLogin";
            mUserLoginPresenter.login(loginParam);
        }
    }

    protected RegProtocolDialog getRegProtocolDialog() {
        return new RegProtocolDialog();
    }
}
