// Stand-in for the sign-in SDK's login activity: reads the login history, opens the login page
// the intent and the history call for, and closes when the session logs in.
package com.ali.user.mobile.login.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.base.ui.BaseActivity;
import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.LoginHistory;
import com.ali.user.mobile.security.SecurityGuardManagerWraper;
import com.alibaba.fastjson.JSON;
import com.taobao.login4android.Login;

public class UserLoginActivity extends BaseActivity {

    protected ViewGroup mViewGroup;
    protected FragmentManager mFragmentManager;
    protected String mCurrentFragmentTag;
    protected long startOpenTime;
    protected boolean mAlipayInstall;
    protected boolean mUserOpenFaceLogin;

    public HistoryAccount mHistoryAccount;
    public boolean hadReadHistory;
    public boolean isFaceLoginActivate;
    public boolean isFaceLoginEnvEnable;
    public boolean mShowRegTV;

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing()) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getSupportFragmentManager();
        mViewGroup = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(loginReceiver, new IntentFilter(Login.ACTION_SUCCESS));
        openFragmentByConfig(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openFragmentByConfig(intent);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        callPageDisAppear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragmentOnActivityResult(requestCode, resultCode, data);
    }

    protected void fragmentOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void callPageDisAppear() {
    }

    public void openFragmentByConfig(Intent intent) {
        getLoginHistory(intent);
        openFragmentByIntent(intent);
    }

    protected void openFragmentByIntent(Intent intent) {
        goPwdOrSMSFragment(intent);
    }

    /** Reads the remembered accounts; the one the intent's login param names, else the last used. */
    protected LoginHistory getLoginHistory(Intent intent) {
        LoginHistory history = SecurityGuardManagerWraper.getLoginHistory();
        HistoryAccount account = null;
        LoginParam param = null;
        String paramStr = intent == null ? null : intent.getStringExtra("PARAM_LOGIN_PARAM");
        if (!TextUtils.isEmpty(paramStr)) {
            param = JSON.parseObject(paramStr, LoginParam.class);
        }
        if (param != null && param.havanaId > 0) {
            account = SecurityGuardManagerWraper.findHistoryAccount(param.havanaId);
        } else if (history != null && history.accountHistory != null && !history.accountHistory.isEmpty()) {
            int index = history.index;
            if (index < 0 || index >= history.accountHistory.size()) {
                index = history.accountHistory.size() - 1;
            }
            account = history.accountHistory.get(index);
        }
        mHistoryAccount = account;
        hadReadHistory = true;
        return history;
    }

    /** A remembered account with a phone and no password signs in by SMS; otherwise by password. */
    public void goPwdOrSMSFragment(Intent intent) {
        boolean sms = mHistoryAccount != null && mHistoryAccount.hasPwd == 0
                && !TextUtils.isEmpty(mHistoryAccount.loginPhone);
        if (!DataProviderFactory.getDataProvider().supportPwdLogin()) {
            sms = true;
        }
        if (sms && DataProviderFactory.getDataProvider().supportMobileLogin()) {
            gotoMobileLoginFragment(intent);
        } else {
            gotoPwdLoginFragment(intent);
        }
    }

    public void gotoPwdLoginFragment(Intent intent) {
        try {
            openPage(intent, getUserLoginFragment(), "aliuser_user_login");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void gotoMobileLoginFragment(Intent intent) {
        try {
            openPage(intent, getMobileFragment(AliUserLogin.mAppreanceExtentions), "aliuser_mobile_login");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void gotoOneKeyLoginFragment(Intent intent) {
        openPage(intent, getOneKeyLoginFragment(AliUserLogin.mAppreanceExtentions), "aliuser_onekey_login");
    }

    protected void goFaceFragment(Intent intent) {
        openPage(intent, getFaceLoginFragment(AliUserLogin.mAppreanceExtentions), "aliuser_face_login");
    }

    private void openPage(Intent intent, Class<?> clazz, String tag) {
        try {
            if (clazz != null) {
                openPage(intent, (Fragment) clazz.newInstance(), tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPage(Intent intent, Fragment fragment, String tag) {
        if (intent != null) {
            fragment.setArguments(intent.getExtras());
        }
        addFragment(intent, fragment, tag);
    }

    protected Class<?> getOneKeyLoginFragment(LoginApprearanceExtensions extensions) {
        return extensions == null ? null : extensions.getSmallOnekeyLoginFragment();
    }

    protected Class<?> getFaceLoginFragment(LoginApprearanceExtensions extensions) {
        return extensions == null ? null : extensions.getSmallFaceLoginFragment();
    }

    protected Fragment getMobileFragment(LoginApprearanceExtensions extensions) throws IllegalAccessException, InstantiationException {
        return (Fragment) extensions.getSmallMobileLoginFragment().newInstance();
    }

    protected Fragment getUserLoginFragment() throws IllegalAccessException, InstantiationException {
        return (Fragment) AliUserLogin.mAppreanceExtentions.getSmallUserLoginFragment().newInstance();
    }

    public boolean switchToRecommendLogin(Intent intent) {
        return false;
    }

    public void gotoHistorySmsLoginPage(Intent intent) {
        gotoMobileLoginFragment(intent);
    }

    public void addFragment(Intent intent, Fragment fragment, String tag) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(android.R.id.content, fragment, tag).commitAllowingStateLoss();
        mCurrentFragmentTag = tag;
    }

    protected void hideAllFragment() {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (Fragment fragment : mFragmentManager.getFragments()) {
            if (fragment != null) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    public void doFinishThing() {
        finish();
    }
}
