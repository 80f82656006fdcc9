// Stand-in for the sign-in SDK's one-key login page: shows the SIM's masked number from the
// number-auth stand-in and signs in with its token through OneKeyLoginPresenter; an unknown
// number is offered registration.
package com.taobao.login4android.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ali.user.mobile.callback.RpcRequestCallback;
import com.ali.user.mobile.data.model.Login2RegParam;
import com.ali.user.mobile.login.LoginDataRepository;
import com.ali.user.mobile.login.presenter.OneKeyLoginPresenter;
import com.ali.user.mobile.login.ui.AliUserSMSLoginVerificationFragment;
import com.ali.user.mobile.login.ui.BaseLoginFragment;
import com.ali.user.mobile.login.ui.LoginClickAction;
import com.ali.user.mobile.login.ui.OneKeyLoginView;
import com.ali.user.mobile.login.ui.RegProtocolDialog;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.service.NumberAuthService;
import com.ali.user.mobile.service.ServiceFactory;
import com.ali.user.mobile.ui.ext.R;
import com.ali.user.mobile.ui.widget.BottomMenuFragment;
import com.ali.user.mobile.utils.ProtocolHelper;
import com.taobao.login4android.activity.auth.AlipayAuth;
import com.taobao.login4android.config.LoginSwitch;

import java.util.Map;

public abstract class TaobaoOneKeyLoginFragment extends BaseLoginFragment implements OneKeyLoginView {

    protected View dividerView;
    protected TextView mNumberTV;
    protected View mOneKeyLoginBtn;
    protected CheckBox mProtocolCB;
    protected TextView mProtocolTV;
    protected OneKeyLoginPresenter mOneKeyLoginPresenter;

    @Override
    public void initViews(View view) {
        dividerView = view.findViewById(R.id.aliuser_login_alipay_login_divider);
        mNumberTV = (TextView) view.findViewById(R.id.aliuser_onekey_number_tv);
        mOneKeyLoginBtn = view.findViewById(R.id.aliuser_onekey_login_btn);
        mProtocolCB = (CheckBox) view.findViewById(R.id.aliuser_reg_checkbox);
        mProtocolTV = (TextView) view.findViewById(R.id.aliuser_protocol_tv);
        boolean checkBoxSwitch = LoginSwitch.getSwitch("login_check_box", "true");
        ProtocolHelper.setCheckBox(mProtocolCB, getPageName(), checkBoxSwitch,
                getArguments() != null && getArguments().getBoolean("check"));
        NumberAuthService service = ServiceFactory.getService(NumberAuthService.class);
        Map<String, String> info = service == null ? null : service.getAuthInfoMap();
        if (info != null) {
            mNumberTV.setText(info.get("number"));
            ProtocolHelper.generateProtocol(ProtocolHelper.getProtocolModel(getActivity(), info.get("protocolName"),
                    info.get("protocolURL")), mAttachedActivity, mProtocolTV, getPageName(), false);
        }
        mOneKeyLoginPresenter = new OneKeyLoginPresenter(this, null);
        setOnClickListener(mOneKeyLoginBtn);
    }

    @Override
    public void onClick(View v) {
        if (v == mOneKeyLoginBtn) {
            addCheckAction(LoginClickAction.ACTION_LOGIN);
        }
    }

    protected void addCheckAction(final int action) {
        runAfterProtocol(mProtocolCB, new Runnable() {
            @Override
            public void run() {
                if (action == LoginClickAction.ACTION_ALIPAY) {
                    AlipayAuth.onAlipayLoginClick(TaobaoOneKeyLoginFragment.this);
                } else {
                    oneKeyLogin();
                }
            }
        });
    }

    private void oneKeyLogin() {
        NumberAuthService service = ServiceFactory.getService(NumberAuthService.class);
        String token = service == null ? null : service.getLoginToken();
        if (token == null) {
            toast(getString(R.string.aliuser_onekey_login_fail));
            mUserLoginActivity.gotoMobileLoginFragment(new Intent());
            return;
        }
        LoginParam param = new LoginParam();
        param.token = token;
        param.tokenType = "NUMBER";
        param.loginSourceType = "simLogin";
        param.loginSourcePage = getPageName();
        mOneKeyLoginPresenter.login(param);
    }

    @Override
    public void onNeedVerifyMobileForReg(String title, String mobile) {
        toast(title);
        try {
            AliUserSMSLoginVerificationFragment.sendCodeAndOpen(this, getSMSVerificationFragment(), mobile, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNeedReg(final Login2RegParam regParam) {
        if (!regParam.needAlert) {
            register(regParam.token);
            return;
        }
        RegProtocolDialog dialog = getRegProtocolDialog();
        dialog.setContent(regParam.title, regParam.subTitle, new Runnable() {
            @Override
            public void run() {
                register(regParam.token);
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), getPageName());
    }

    private void register(String regToken) {
        final LoginParam param = new LoginParam();
        param.loginSourceType = "simLogin";
        param.loginSourcePage = getPageName();
        LoginDataRepository.getInstance().register(regToken, new RpcRequestCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(RpcResponse response) {
                mOneKeyLoginPresenter.onLoginSuccess(param, response);
            }

            @Override
            public void onError(RpcResponse response) {
                mOneKeyLoginPresenter.onLoginFail(response);
            }
        });
    }

    protected Fragment getSMSVerificationFragment() throws IllegalAccessException, java.lang.InstantiationException {
        return new AliUserSMSLoginVerificationFragment();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    protected void showAlipay() {
    }

    protected BottomMenuFragment getBottomMenuFragment() {
        return new BottomMenuFragment();
    }

    protected RegProtocolDialog getRegProtocolDialog() {
        return new RegProtocolDialog();
    }
}
