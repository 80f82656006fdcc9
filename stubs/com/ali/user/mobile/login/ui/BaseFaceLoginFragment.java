// Stand-in for the sign-in SDK's face login page of a remembered account: the face check
// stand-in decides the login; the links lead to the password and SMS pages.
package com.ali.user.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ali.user.mobile.login.presenter.FaceLoginPresenter;
import com.ali.user.mobile.login.presenter.UserLoginPresenter;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.RegionInfo;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.ui.ext.R;
import com.ali.user.mobile.ui.widget.BottomMenuFragment;
import com.ali.user.mobile.utils.StringUtil;

import java.util.List;

public abstract class BaseFaceLoginFragment extends BaseLoginFragment implements FaceLoginView {

    protected CheckBox mProtocolCB;
    protected TextView mShowIdTextView;
    protected View mPwdLoginTextView;
    protected View mSMSLoginTextView;
    protected View mScanLoginBtn;
    protected String mCurrentSelectedAccount;
    protected String mSource;
    protected UserLoginPresenter mUserLoginPresenter;
    protected FaceLoginPresenter mFaceLoginPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginParam param = argLoginParam();
        mSource = param == null ? null : param.source;
        mUserLoginPresenter = new UserLoginPresenter(this, param);
        mFaceLoginPresenter = new FaceLoginPresenter(this, param);
    }

    @Override
    public void initViews(View view) {
        mShowIdTextView = (TextView) view.findViewById(R.id.aliuser_login_account_tv);
        mPwdLoginTextView = view.findViewById(R.id.aliuser_scan_switch_pwd);
        mSMSLoginTextView = view.findViewById(R.id.aliuser_scan_switch_sms);
        mScanLoginBtn = view.findViewById(R.id.aliuser_scan_login_btn);
        setOnClickListener(mPwdLoginTextView, mSMSLoginTextView, mScanLoginBtn);
        if (mUserLoginActivity.mHistoryAccount != null) {
            isHistoryMode = true;
            switchToHistoryMode(mUserLoginActivity.mHistoryAccount);
        }
    }

    protected void switchToHistoryMode(HistoryAccount account) {
        mCurrentSelectedAccount = account.userInputName;
        mShowIdTextView.setText(StringUtil.hideAccount(mCurrentSelectedAccount));
    }

    protected void onFaceLogin() {
        HistoryAccount account = mUserLoginActivity.mHistoryAccount;
        if (account == null) {
            return;
        }
        LoginParam param = new LoginParam();
        param.havanaId = account.userId;
        param.deviceTokenKey = account.tokenKey;
        param.loginSourceType = "preFaceScanLogin";
        param.loginSourcePage = getPageName();
        mFaceLoginPresenter.fetchScanToken(param);
    }

    protected void switchToSmsLogin() {
        mUserLoginActivity.gotoMobileLoginFragment(new Intent());
    }

    protected void switchToPwdLogin() {
        mUserLoginActivity.gotoPwdLoginFragment(new Intent());
    }

    protected BottomMenuFragment getBottomMenuFragment() {
        return new BottomMenuFragment();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(LoginParam loginParam, RpcResponse rpcResponse) {
        mUserLoginPresenter.onLoginSuccess(loginParam, rpcResponse);
    }

    @Override
    public void onError(RpcResponse rpcResponse) {
        mUserLoginPresenter.onLoginFail(rpcResponse);
    }

    @Override
    public void onGetRegion(List<RegionInfo> regionInfoList) {
    }

    @Override
    public void onNeedVerification(String loginId, int type) {
    }
}
