// Stand-in for the sign-in SDK's password login page: a new account typed in, or the remembered
// one, with its password; the switches lead to the SMS and face pages.
package com.ali.user.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.user.mobile.login.presenter.UserLoginPresenter;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.security.SecurityGuardManagerWraper;
import com.ali.user.mobile.rpc.LoginHistory;
import com.ali.user.mobile.ui.ext.R;
import com.ali.user.mobile.ui.widget.BottomMenuFragment;
import com.ali.user.mobile.ui.widget.MenuItem;
import com.ali.user.mobile.ui.widget.MenuItemOnClickListener;
import com.ali.user.mobile.utils.ProtocolHelper;
import com.ali.user.mobile.utils.StringUtil;
import com.taobao.login4android.activity.auth.AlipayAuth;
import com.taobao.login4android.config.LoginSwitch;

import java.util.ArrayList;
import java.util.List;

public abstract class AliUserLoginFragment extends BaseLoginFragment {

    protected boolean isForceNormalMode;
    protected boolean isDegrade;
    protected boolean mPreviousChecked;
    protected String mCurrentAccount;
    protected EditText mAccountET;
    protected EditText mPasswordET;
    protected TextView mHistoryAccountTV;
    protected TextView mSwitchSmsLoginBtn;
    protected TextView mSwitchMoreLoginBtn;
    protected TextView mSwitchFaceLoginBtn;
    protected TextView mRegTV;
    protected View mLoginBtn;
    protected View mFirstLoginLL;
    protected View mHistoryLoginLL;
    protected CheckBox mProtocolCB;
    protected UserLoginPresenter mUserLoginPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isForceNormalMode = args.getBoolean("forceNormalMode");
            isDegrade = args.getBoolean("degrade");
            mPreviousChecked = args.getBoolean("check");
        }
        LoginParam param = argLoginParam();
        if (param != null) {
            mCurrentAccount = param.loginAccount;
        }
        mUserLoginPresenter = new UserLoginPresenter(this, param);
    }

    @Override
    public void initViews(View view) {
        mFirstLoginLL = view.findViewById(R.id.aliuser_first_login_ll);
        mHistoryLoginLL = view.findViewById(R.id.aliuser_history_login_ll);
        mAccountET = (EditText) view.findViewById(R.id.aliuser_login_account_et);
        mHistoryAccountTV = (TextView) view.findViewById(R.id.aliuser_login_history_account_tv);
        mPasswordET = (EditText) view.findViewById(R.id.aliuser_login_password_et);
        mLoginBtn = view.findViewById(R.id.aliuser_login_login_btn);
        mSwitchSmsLoginBtn = (TextView) view.findViewById(R.id.aliuser_login_switch_smslogin);
        mSwitchMoreLoginBtn = (TextView) view.findViewById(R.id.aliuser_login_switch_more_login);
        mSwitchFaceLoginBtn = (TextView) view.findViewById(R.id.aliuser_login_switch_face_login);
        mRegTV = (TextView) view.findViewById(R.id.aliuser_reg_tv);
        mProtocolCB = (CheckBox) view.findViewById(R.id.aliuser_reg_checkbox);
        ProtocolHelper.setCheckBox(mProtocolCB, getPageName(), LoginSwitch.getSwitch("login_check_box", "true"), mPreviousChecked);
        setOnClickListener(mLoginBtn, mSwitchSmsLoginBtn, mSwitchMoreLoginBtn, mSwitchFaceLoginBtn);
        mAccountET.addTextChangedListener(new Watcher(true));
        mPasswordET.addTextChangedListener(new Watcher(false));
        initMode();
    }

    private class Watcher implements TextWatcher {
        private final boolean account;

        Watcher(boolean account) {
            this.account = account;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (account) {
                beforeAccountChange();
            } else {
                beforePasspordChange();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    protected void beforeAccountChange() {
    }

    protected void beforePasspordChange() {
    }

    protected void initMode() {
        if (mUserLoginActivity.hadReadHistory) {
            if (mUserLoginActivity.mHistoryAccount != null) {
                switchToHistoryMode(mUserLoginActivity.mHistoryAccount);
            } else {
                switchMode(false, null);
            }
        } else {
            readAccountFromHistory();
        }
    }

    protected void readAccountFromHistory() {
        LoginHistory history = SecurityGuardManagerWraper.getLoginHistory();
        mUserLoginActivity.hadReadHistory = true;
        if (history != null && !history.accountHistory.isEmpty()) {
            int index = history.index < 0 || history.index >= history.accountHistory.size()
                    ? history.accountHistory.size() - 1 : history.index;
            mUserLoginActivity.mHistoryAccount = history.accountHistory.get(index);
            switchToHistoryMode(mUserLoginActivity.mHistoryAccount);
        } else {
            isHistoryMode = false;
            switchMode(false, null);
        }
    }

    protected void switchToHistoryMode(HistoryAccount account) {
        isHistoryMode = true;
        mCurrentAccount = account.userInputName;
        if (mHistoryAccountTV != null) {
            mHistoryAccountTV.setText(StringUtil.hideAccount(mCurrentAccount));
        }
        switchMode(true, account);
    }

    @Override
    protected void switchMode(boolean isHistoryMode, HistoryAccount historyAccount) {
        mFirstLoginLL.setVisibility(isHistoryMode ? View.GONE : View.VISIBLE);
        mHistoryLoginLL.setVisibility(isHistoryMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == mLoginBtn) {
            addCheckAction(LoginClickAction.ACTION_LOGIN);
        } else if (v == mSwitchSmsLoginBtn) {
            mUserLoginActivity.gotoMobileLoginFragment(new Intent());
        } else if (v == mSwitchFaceLoginBtn) {
            mUserLoginActivity.goFaceFragment(new Intent());
        } else if (v == mSwitchMoreLoginBtn) {
            showBottomMenu();
        }
    }

    protected void addCheckAction(final int action) {
        runAfterProtocol(mProtocolCB, new Runnable() {
            @Override
            public void run() {
                if (action == LoginClickAction.ACTION_ALIPAY) {
                    AlipayAuth.onAlipayLoginClick(AliUserLoginFragment.this);
                } else {
                    onLogin();
                }
            }
        });
    }

    protected void onLogin() {
        String account = isHistoryMode ? mCurrentAccount : mAccountET.getText().toString().trim();
        loginWithPassword(mUserLoginPresenter, account, mPasswordET.getText().toString());
    }

    @Override
    protected void showBottomMenu() {
        final BottomMenuFragment menu = getBottomMenuFragment();
        List<MenuItem> items = new ArrayList<MenuItem>();
        MenuItem sms = new MenuItem();
        sms.setText(getString(R.string.aliuser_login_sms_login));
        sms.setMenuItemOnClickListener(new MenuItemOnClickListener(menu, sms) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                mUserLoginActivity.gotoMobileLoginFragment(new Intent());
            }
        });
        items.add(sms);
        MenuItem face = new MenuItem();
        face.setText(getString(com.ali.user.mobile.ui.R.string.aliuser_scan_login_text));
        face.setMenuItemOnClickListener(new MenuItemOnClickListener(menu, face) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                mUserLoginActivity.goFaceFragment(new Intent());
            }
        });
        items.add(face);
        menu.setMenuItems(items);
        menu.show(getFragmentManager(), getPageName());
    }

    protected BottomMenuFragment getBottomMenuFragment() {
        return new BottomMenuFragment();
    }

    protected void showAlipay() {
    }
}
