/*
 * Shows the profile tab: a scan button, a hidden menu button, and a login area whose avatar, name
 * text and login/logout label follow the login state. onCreate reads the user id and registers two
 * receivers. One listens on the local broadcast manager for login outcomes, and the other on the
 * application context for the logout action; onDestroy removes both. initView and every receiver
 * callback refresh the same three views through updateLoginText, which asks LoginFacade for the
 * state instead of reading the intent. Clicks are routed by view id to handlers that navigate,
 * start login or confirm logout, and each handler sends a tracking hit.
 */
package com.brilevan.treasure.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevan.treasure.R;
import com.brilevan.treasure.base.app.BaseFragment;
import com.brilevan.treasure.base.login.LoginFacade;
import com.brilevan.treasure.ui.widget.CommonDialog;
import com.taobao.android.nav.Nav;

import java.util.HashMap;
import java.util.Map;

import app.boot.AppContext;
import app.boot.AppLog;
import app.boot.UtTracker;

public class PersonalProfileFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "PersonalProfileFragment";
    /**
     * Action matched by mLogoutReceiver; TimerManager compares the same name, ignoring case.
     */
    private static final String NOTIFY_LOGOUT = "NOTIFY_LOGOUT";
    // ========== 埋点 ============
    private static final String PAGE_NAME = "Page_Mine";
    private static final String SPM_CNT = "a21eoc.23708682";
    /**
     * Key under which mUserId is put into the page-appear arguments.
     */
    private static final String UT_ARG_USER_ID = "userId";

    /**
     * Opened through Nav when the scan button is tapped.
     */
    private static final String QR_CODE_SCAN_URL = "https://m.qrhub.example/capture.html";

    private View mBtnScan;
    private View mBtnMenu;
    private View mLoginContainer;
    private TextView mTvLogin;
    private TextView mTvUserName;
    private ImageView mIvAvatar;

    /**
     * Refreshed in onCreate and on each received broadcast; used here only for logging and the
     * page-appear argument.
     */
    private String mUserId;

    /**
     * Success, failure, network error and cancel all lead to the same refresh, because
     * updateLoginText reads the current state itself rather than the outcome.
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mUserId = LoginFacade.getInstance().getUserId();
            AppLog.logInfo(TAG, "onReceive: action = " + intent.getAction() + ", userId = " + mUserId);

            if ("com.ali.user.sdk.login.SUCCESS".equals(intent.getAction())) {
                updateLoginText();
            } else if ("com.ali.user.sdk.login.FAIL".equals(intent.getAction())) {
                updateLoginText();
            } else if ("com.ali.user.sdk.login.NETWORK_ERROR".equals(intent.getAction())) {
                updateLoginText();
            } else if ("com.ali.user.sdk.webview.cancel".equals(intent.getAction())) {
                updateLoginText();
            }
        }
    };

    /**
     * Registered on a Context rather than the local manager, so it receives NOTIFY_LOGOUT only
     * when that is sent as a normal broadcast.
     */
    private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mUserId = LoginFacade.getInstance().getUserId();
            AppLog.logInfo(TAG, "onReceive: action = " + intent.getAction() + ", userId = " + mUserId);
            if (NOTIFY_LOGOUT.equals(intent.getAction())) {
                updateLoginText();
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.dt_personal_layout_fragment_personal;
    }

    @Override
    protected void onInitializedView(View view, @Nullable Bundle savedInstanceState) {
        initView(view);
    }

    /**
     * Reports a page view each time the fragment becomes visible, with the user id last read by
     * onCreate or a receiver.
     */
    @Override
    protected void onVisibleToUser() {
        super.onVisibleToUser();
        Map<String, String> arg = new HashMap<>();
        arg.put(UT_ARG_USER_ID, mUserId);
        UtTracker.trackPageAppear(this, PAGE_NAME, SPM_CNT, arg);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any broadcast can arrive, so the first page-appear event carries the id
        // known at creation.
        mUserId = LoginFacade.getInstance().getUserId();
        AppLog.logInfo(TAG, "onCreate: mUserId = " + mUserId);
        // Paired with unregisterBroadcast in onDestroy, so the receivers live as long as this
        // fragment instance.
        registerBroadcast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcast();
    }

    /**
     * Binds the three tappable views to this fragment's onClick and hides the menu button, so in
     * practice only scan and login taps arrive. It ends with updateLoginText so the first labels
     * match the current state.
     */
    private void initView(View content) {
        mBtnScan = content.findViewById(R.id.personal_scan);
        mBtnScan.setOnClickListener(this);

        mBtnMenu = content.findViewById(R.id.personal_menu);
        mBtnMenu.setOnClickListener(this);
        mBtnMenu.setVisibility(View.GONE);

        mLoginContainer = content.findViewById(R.id.personal_login_container);
        mLoginContainer.setOnClickListener(this);

        mTvUserName = (TextView) content.findViewById(R.id.tv_user_name);
        mTvLogin = (TextView) content.findViewById(R.id.tv_login_in_out);
        mIvAvatar = (ImageView) content.findViewById(R.id.iv_personal_avatar);
        updateLoginText();
    }

    private void onScanBtnClicked() {
        Nav.from(getContext()).toUri(QR_CODE_SCAN_URL);
        UtTracker.sendControlHit(PAGE_NAME, "scan", null);
    }

    private void onMenuBtnClicked() {
        UtTracker.sendControlHit(PAGE_NAME, "menu", null);
    }

    /**
     * When logged in, it asks for confirmation before logging out; otherwise it starts login
     * directly. The labels are not changed here: they change when the login or logout broadcast
     * comes back. The tracking hit is sent on every tap, whatever the dialog outcome.
     */
    private void onLoginBtnClicked() {
        AppLog.logInfo(TAG, "onLoginBtnClicked");

        if (LoginFacade.getInstance().isLogin()) {
            Resources resources = getResources();
            final CommonDialog dialog = new CommonDialog(getContext());
            dialog.setTitleText(resources.getString(R.string.dt_personal_logout_dialog_title));
            dialog.setContentText(resources.getString(R.string.dt_personal_logout_dialog_content));
            // The negative button carries the quit label and is the one that logs out; the
            // positive button is cancel and only logs the choice.
            dialog.setNegativeButton(resources.getString(R.string.dt_common_quit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.logInfo(TAG, "onLoginBtnClicked confirm logout");
                    LoginFacade.getInstance().logout();
                }
            });
            dialog.setPositiveButton(resources.getString(R.string.dt_common_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.logInfo(TAG, "onLoginBtnClicked cancel logout");
                }
            });
            dialog.show();
        } else {
            LoginFacade.getInstance().login(true);
        }
        UtTracker.sendControlHit(PAGE_NAME, "login", null);
    }

    /**
     * Sets avatar, action label and name text together from isLogin(); when logged in, the action
     * label is the logout text, since a tap then offers logout. Needs the views set by initView.
     */
    private void updateLoginText() {
        if (LoginFacade.getInstance().isLogin()) {
            mIvAvatar.setImageResource(R.drawable.dt_common_default_avatar_login);
            mTvLogin.setText(R.string.dt_personal_logout);
            mTvUserName.setText(R.string.dt_personal_user_name_login);
        } else {
            mIvAvatar.setImageResource(R.drawable.dt_common_default_avatar_logout);
            mTvLogin.setText(R.string.dt_personal_login);
            mTvUserName.setText(R.string.dt_personal_user_name_logout);
        }
    }

    /**
     * Login outcomes use LocalBroadcastManager and logout uses AppContext's context;
     * unregisterBroadcast must remove each receiver from the same registrar.
     */
    private void registerBroadcast() {
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("com.ali.user.sdk.login.SUCCESS");
        loginFilter.addAction("com.ali.user.sdk.login.FAIL");
        loginFilter.addAction("com.ali.user.sdk.login.NETWORK_ERROR");
        loginFilter.addAction("com.ali.user.sdk.webview.cancel");
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).registerReceiver(mLoginReceiver, loginFilter);

        IntentFilter logoutFilter = new IntentFilter();
        logoutFilter.addAction(NOTIFY_LOGOUT);
        AppContext.getInstance().getContext().registerReceiver(mLogoutReceiver, logoutFilter);
    }

    private void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(mLoginReceiver);
        AppContext.getInstance().getContext().unregisterReceiver(mLogoutReceiver);
    }

    /**
     * Dispatches by view id; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.personal_scan) {
            onScanBtnClicked();
        } else if (v.getId() == R.id.personal_login_container) {
            onLoginBtnClicked();
        } else if (v.getId() == R.id.personal_menu) {
            onMenuBtnClicked();
        }
    }
}
