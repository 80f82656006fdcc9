// Stand-in for the sign-in SDK's base login page: the host activity, clicks, toasts and the
// protocol agreement asked before a login.
package com.ali.user.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.base.ui.BaseActivity;
import com.ali.user.mobile.base.ui.BaseFragment;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.presenter.BaseLoginPresenter;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.ui.ext.R;
import com.alibaba.fastjson.JSON;
import com.taobao.login4android.ui.TaobaoRegProtocolDialogFragment;

public abstract class BaseLoginFragment extends BaseFragment implements View.OnClickListener, BaseLoginView {

    protected BaseActivity mAttachedActivity;
    protected UserLoginActivity mUserLoginActivity;
    protected boolean isHistoryMode;

    @Override
    public void onAttach(Context context) {
        if (context instanceof BaseActivity) {
            mAttachedActivity = (BaseActivity) context;
        }
        if (context instanceof UserLoginActivity) {
            mUserLoginActivity = (UserLoginActivity) context;
        }
        super.onAttach(context);
    }

    public String getPageName() {
        return "Page_Login";
    }

    protected void openHelp() {
        UserTrackAdapter.sendControlUT(getPageName(), "help");
    }

    protected void setOnClickListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean isActive() {
        return isAdded() && !isDetached() && isActivityAvaiable();
    }

    protected boolean isActivityAvaiable() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing();
    }

    @Override
    public void dismissLoading() {
        if (mAttachedActivity != null) {
            mAttachedActivity.dismissProgressDialog();
        }
    }

    @Override
    public BaseActivity getBaseActivity() {
        return mAttachedActivity;
    }

    protected void updateAvatar(String url) {
    }

    protected void switchMode(boolean isHistoryMode, HistoryAccount historyAccount) {
    }

    protected void showBottomMenu() {
    }

    protected TaobaoRegProtocolDialogFragment getRrotocolFragment() {
        return new TaobaoRegProtocolDialogFragment();
    }

    public LoginType getLoginType() {
        return LoginType.TAOBAO_ACCOUNT;
    }

    public int getLoginSite() {
        return DataProviderFactory.getDataProvider().getSite();
    }

    public void toLastLoginFragment() {
    }

    public void setLoginAccountInfo(String loginAccount) {
    }

    protected void toast(String message) {
        if (getContext() != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Logs the account in with the password typed, refusing an empty account or password. */
    protected void loginWithPassword(BaseLoginPresenter presenter, String account, String password) {
        if (TextUtils.isEmpty(account)) {
            toast(getString(R.string.aliuser_account_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            toast(getString(R.string.aliuser_password_empty));
            return;
        }
        LoginParam param = new LoginParam();
        param.loginAccount = account;
        param.loginPassword = password;
        param.loginSourceType = "passwordLogin";
        param.loginSourcePage = getPageName();
        presenter.login(param);
    }

    /** The login param the page was opened with (extra PARAM_LOGIN_PARAM), or null. */
    protected LoginParam argLoginParam() {
        Bundle bundle = getArguments();
        String paramStr = bundle == null ? null : bundle.getString("PARAM_LOGIN_PARAM");
        return TextUtils.isEmpty(paramStr) ? null : JSON.parseObject(paramStr, LoginParam.class);
    }

    /** Runs the action once the protocol box is ticked, asking with the agreement dialog if not. */
    protected void runAfterProtocol(final CheckBox protocolCB, final Runnable action) {
        if (protocolCB == null || protocolCB.getVisibility() != View.VISIBLE || protocolCB.isChecked()) {
            action.run();
            return;
        }
        final TaobaoRegProtocolDialogFragment dialog = getRrotocolFragment();
        dialog.setPostiveBtnText(getString(R.string.aliuser_agree));
        dialog.setNegativeBtnText(getString(R.string.aliuser_protocol_disagree));
        dialog.setPositive(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
                protocolCB.setChecked(true);
                action.run();
            }
        });
        dialog.setNagetive(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), getPageName());
    }
}
