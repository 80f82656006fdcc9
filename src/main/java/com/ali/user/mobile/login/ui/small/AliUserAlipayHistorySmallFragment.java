/*
 * Shows a small login sheet for a previously used account, with its masked name and avatar, and
 * picks which other login methods to offer. When the views are set up, it either reuses the
 * account the host activity already holds or reads the stored login history in the background and
 * chooses an account. switchToHistoryMode then fills the views and calls switchMode, which sets
 * the password, face and SMS flags. Those three flags decide both the single switch button shown
 * and the entries in the bottom menu.
 */
package com.ali.user.mobile.login.ui.small;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ali.user.mobile.app.LoginContext;
import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.coordinator.CoordinatorWrapper;
import com.ali.user.mobile.log.ApiReferer;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.LoginHistory;
import com.ali.user.mobile.security.SecurityGuardManagerWraper;
import com.ali.user.mobile.service.FaceService;
import com.ali.user.mobile.service.ServiceFactory;
import com.ali.user.mobile.ui.ext.R;
import com.ali.user.mobile.ui.widget.BottomMenuFragment;
import com.ali.user.mobile.ui.widget.CircleImageView;
import com.ali.user.mobile.ui.widget.MenuItem;
import com.ali.user.mobile.ui.widget.MenuItemOnClickListener;
import com.ali.user.mobile.utils.StringUtil;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * layout for small alipay history login
 */
public class AliUserAlipayHistorySmallFragment extends AliUserAlipaySmallFragment {

    protected CircleImageView mHeadImageView;
    protected TextView mShowIdTextView;
    protected TextView mSwitchSmsLoginBtn;
    protected TextView mSwitchPwdLoginBtn;
    protected TextView mSwitchFaceLoginBtn;
    protected TextView mSwitchMoreLoginBtn;
    /**
     * The unmasked userInputName of the shown account, stored before StringUtil.hideAccount masks
     * it for display.
     */
    protected String mCurrentSelectedAccount;
    /**
     * switchMode sets this flag and faceLoginEnable to true but never back to false, so once
     * enabled they stay enabled for the life of this instance; smsLoginEnable can go either way.
     */
    boolean pwdLoginEnable = false;
    boolean faceLoginEnable = false;
    boolean smsLoginEnable = false;

    @Override
    public void initParams() {
        super.initParams();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        view.findViewById(R.id.aliuser_switch_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });

        mShowIdTextView = (TextView) view.findViewById(R.id.aliuser_login_account_tv);
        mHeadImageView = (CircleImageView) view.findViewById(R.id.aliuser_login_avatar);
        mSwitchSmsLoginBtn = (TextView) view.findViewById(R.id.aliuser_login_switch_smslogin);
        mSwitchPwdLoginBtn = (TextView) view.findViewById(R.id.aliuser_login_switch_pwdlogin);
        mSwitchMoreLoginBtn = (TextView) view.findViewById(R.id.aliuser_login_switch_more_login);
        mSwitchFaceLoginBtn = (TextView) view.findViewById(R.id.aliuser_login_switch_face_login);

        // Registers the four switch buttons for clicks; onClick below tells them apart by view id.
        setOnClickListener(mSwitchPwdLoginBtn, mSwitchFaceLoginBtn, mSwitchMoreLoginBtn, mSwitchSmsLoginBtn);

        // Runs after the views are looked up, because switchToHistoryMode and switchMode write
        // into those views.
        initMode();

        // The title is the masked account only in history mode with a non-empty userInputName,
        // otherwise the welcome text. When history is read in the background, this check runs
        // before that read finishes, so it sees isHistoryMode as it was before the read.
        if(isHistoryMode && mUserLoginActivity != null && mUserLoginActivity.mHistoryAccount != null && !TextUtils.isEmpty(mUserLoginActivity.mHistoryAccount.userInputName)){
            LayoutUtil.navLayout(mAttachedActivity, view, getPageName(), StringUtil.hideAccountTitle(getActivity(), mUserLoginActivity.mHistoryAccount.userInputName));
        }else{
            LayoutUtil.navLayout(mAttachedActivity, view, getPageName(), getString(R.string.aliuser_login_welcome));
        }
    }

    @Override
    public boolean onBackPressed() {
        UserTrackAdapter.sendControlUT(getPageName(), "back");
        // Only logs the back event and returns false; onBackPress adds the dismiss.
        return false;
    }

    @Override
    public void onBackPress() {
        onBackPressed();
        super.dismiss();
    }

    private void initMode() {
        // hadReadHistory is set in onPostExecute below, so after the first read the account the
        // activity already chose is shown without reading storage again.
        if(mUserLoginActivity.hadReadHistory){//用户已读取账号列表
            if (mUserLoginActivity != null) {
                isHistoryMode = true;
                switchToHistoryMode(mUserLoginActivity.mHistoryAccount);
            }
        }else {//用户未读取账号列表
            readAccountFromHistory();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void readAccountFromHistory() {
        // SecurityGuardManagerWraper.getLoginHistory runs in doInBackground, and the account
        // choice and view updates run in onPostExecute.
        new CoordinatorWrapper<Object,Void,LoginHistory>().execute(new AsyncTask<Object, Void, LoginHistory>() {
            @Override
            protected LoginHistory doInBackground(Object... params) {
                return SecurityGuardManagerWraper.getLoginHistory();
            }

            @Override
            protected void onPostExecute(LoginHistory loginHistory) {
                // The fragment may have lost its activity by the time the read finishes; nothing
                // is applied then.
                if (mUserLoginActivity == null) {
                    return;
                }
                // Marked before the result is checked, so even an empty history counts as read and
                // initMode will not read again.
                mUserLoginActivity.hadReadHistory = true;
                if (loginHistory != null && loginHistory.accountHistory != null && loginHistory.accountHistory.size() > 0) {
                    isHistoryMode = true;
                    // An account is chosen only when the presenter has no login param or its
                    // loginAccount is empty; when an account was passed in and history exists,
                    // neither switchToHistoryMode nor switchMode runs here.
                    if (mUserLoginPresenter.getLoginParam() == null || mUserLoginPresenter.getLoginParam() != null && TextUtils.isEmpty(mUserLoginPresenter.getLoginParam().loginAccount)) {
                        // A positive havanaId asks for that exact account; if findHistoryAccount
                        // returns null, switchToHistoryMode returns at once.
                        if (loginParam != null && loginParam.havanaId > 0) {
                            mUserLoginActivity.mHistoryAccount = SecurityGuardManagerWraper.findHistoryAccount(loginParam.havanaId);
                        } else {
                            // Example with three stored accounts: index 1 stays 1, while index 5
                            // or -1 falls back to position 2, the last entry.
                            int position = loginHistory.index;
                            //默认取最后使用的账户，如果不在合法范围则取历史最后一个
                            if (position < 0 || position >= loginHistory.accountHistory.size()) {
                                position = loginHistory.accountHistory.size() - 1;
                            }
                            mUserLoginActivity.mHistoryAccount = loginHistory.accountHistory.get(position);
                        }
                        switchToHistoryMode(mUserLoginActivity.mHistoryAccount);
                        return;
                    }
                } else {
                    // With no account, switchMode cannot enable password or SMS, so the sheet
                    // shows either the face button alone or the More button.
                    isHistoryMode = false;
                    switchMode(isHistoryMode, null);
                }
            }
        });
    }

    @Override
    protected void switchMode(boolean isHistoryMode, HistoryAccount historyAccount) {
        // Password needs the account to report hasPwd == 1 and the data provider to allow password
        // login.
        if(historyAccount != null && historyAccount.hasPwd == 1 && DataProviderFactory.getDataProvider().supportPwdLogin()){
            pwdLoginEnable = true;
        }

        // Face does not depend on the account, only on provider support and either activity flag.
        if(DataProviderFactory.getDataProvider().supportFaceLogin() && (mUserLoginActivity.isFaceLoginEnvEnable || mUserLoginActivity.isFaceLoginActivate)){
            faceLoginEnable = true;
        }

        // SMS needs a login phone; a non-zero alipayHid forces it off even when mobile login is
        // supported.
        if(historyAccount != null && !TextUtils.isEmpty(historyAccount.loginPhone) ){
            if (historyAccount.alipayHid != 0) {
                smsLoginEnable = false;
            } else{
                //短信按钮能见度
                if (DataProviderFactory.getDataProvider().supportMobileLogin()){
                    smsLoginEnable = true;
                }
            }
        }

        // Exactly one enabled method shows its own button; none, or two or more, show only More.
        // Example: password and SMS true, face false gives More, and its menu lists password then
        // SMS. With none enabled, More opens an empty menu.
        if (pwdLoginEnable && !faceLoginEnable && !smsLoginEnable) {
            //密码
            mSwitchPwdLoginBtn.setVisibility(View.VISIBLE);
            //更多
            mSwitchMoreLoginBtn.setVisibility(View.GONE);
            //智脸
            mSwitchFaceLoginBtn.setVisibility(View.GONE);
            //短信
            mSwitchSmsLoginBtn.setVisibility(View.GONE);
        } else if (faceLoginEnable && !pwdLoginEnable && !smsLoginEnable) {
            //密码
            mSwitchPwdLoginBtn.setVisibility(View.GONE);
            //更多
            mSwitchMoreLoginBtn.setVisibility(View.GONE);
            //智脸
            mSwitchFaceLoginBtn.setVisibility(View.VISIBLE);
            //短信
            mSwitchSmsLoginBtn.setVisibility(View.GONE);
        } else if (smsLoginEnable && !pwdLoginEnable && !faceLoginEnable) {
            //密码
            mSwitchPwdLoginBtn.setVisibility(View.GONE);
            //更多
            mSwitchMoreLoginBtn.setVisibility(View.GONE);
            //智脸
            mSwitchFaceLoginBtn.setVisibility(View.GONE);
            //短信
            mSwitchSmsLoginBtn.setVisibility(View.VISIBLE);
        } else {
            //密码
            mSwitchPwdLoginBtn.setVisibility(View.GONE);
            //更多
            mSwitchMoreLoginBtn.setVisibility(View.VISIBLE);
            //智脸
            mSwitchFaceLoginBtn.setVisibility(View.GONE);
            //短信
            mSwitchSmsLoginBtn.setVisibility(View.GONE);
        }



    }

    protected void switchToHistoryMode(HistoryAccount historyAccount) {
        // Both guards return without touching the views or the flags.
        if (!isActivityAvaiable()) {
            return;
        }
        if (historyAccount == null) {
            return;
        }

        mCurrentSelectedAccount = historyAccount.userInputName;
        String hiddenAccount = StringUtil.hideAccount(mCurrentSelectedAccount);

        // An empty masked name stops before the avatar and switchMode, so the buttons keep their
        // previous visibility.
        if(!TextUtils.isEmpty(hiddenAccount)) {
            mShowIdTextView.setText(hiddenAccount);
        }
        else {
            return;
        }

        updateAvatar(historyAccount.headImg);
        switchMode(isHistoryMode, historyAccount);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.aliuser_login_switch_more_login) {
            UserTrackAdapter.sendControlUT(getPageName(), "chooseother");
            showBottomMenu();
        } else if (viewId == R.id.aliuser_login_switch_smslogin) {
            UserTrackAdapter.sendControlUT(getPageName(), "Button-ChooseSMSLogin");
            switchToSmsLogin();
        } else if (viewId == R.id.aliuser_login_switch_pwdlogin) {
            UserTrackAdapter.sendControlUT(getPageName(), "Button-ChoosePwdLogin");
            switchToPwdLogin();
        } else if (viewId == R.id.aliuser_login_switch_face_login) {
            // The face button goes through addCheckAction(1), not straight to faceLogin.
            addCheckAction(1);
        }else{
            // Any other id, such as views set up by the parent, goes to the parent handler.
            super.onClick(view);
        }
    }

    /**
     * 显示bottom menu
     */
    @Override
    protected void showBottomMenu(){
        // Items are added in a fixed order, password, SMS, face, from the flags switchMode last
        // set; each tap first checks isActive before acting.
        BottomMenuFragment bottomMenuFragment = getBottomMenuFragment();
        List<MenuItem> menuItemList = new ArrayList<MenuItem>();
        //密码
        if (pwdLoginEnable) {
            MenuItem smsMenu = new MenuItem();
            smsMenu.setText(getString(R.string.aliuser_login_pwd_login));
            smsMenu.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, smsMenu) {
                @Override
                public void onClickMenuItem(View v, MenuItem item) {
                    if (isActive()) {
                        UserTrackAdapter.sendControlUT(getPageName(), "Button-ChoosePwdLogin");
                        switchToPwdLogin();
                    }
                }
            });
            menuItemList.add(smsMenu);
        }
        //短信
        if (smsLoginEnable) {
            MenuItem smsMenu = new MenuItem();
            smsMenu.setText(getString(R.string.aliuser_login_sms_login));
            smsMenu.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, smsMenu) {
                @Override
                public void onClickMenuItem(View v, MenuItem item) {
                    if (isActive()) {
                        UserTrackAdapter.sendControlUT(getPageName(), "Button-ChooseSMSLogin");
                        switchToSmsLogin();
                    }
                }
            });
            menuItemList.add(smsMenu);
        }

        //智脸
        if (faceLoginEnable) {
            MenuItem taobaoMenu = new MenuItem();
            taobaoMenu.setText(getString(com.ali.user.mobile.ui.R.string.aliuser_scan_login_text));
            taobaoMenu.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, taobaoMenu) {
                @Override
                public void onClickMenuItem(View v, MenuItem item) {
                    if (isActive()) {
                        addCheckAction(1);
                    }
                }
            });
            menuItemList.add(taobaoMenu);
        }

        bottomMenuFragment.setMenuItems(menuItemList);
        bottomMenuFragment.show(getFragmentManager(), getPageName());
    }

    /**
     * 跳转短信登陆界面
     */
    protected void switchToSmsLogin() {
        // The intent carries "check" only when the protocol checkbox exists, and a new LoginParam
        // with only source copied, sent as JSON under PARAM_LOGIN_PARAM; other fields of the
        // current param are not passed on.
        Intent intent = new Intent();
        if (mProtocolCB != null) {
            intent.putExtra("check", mProtocolCB.isChecked());
        }

        if (mUserLoginPresenter != null && mUserLoginPresenter.getLoginParam() != null) {
            LoginParam loginParam = new LoginParam();
            loginParam.source = mUserLoginPresenter.getLoginParam().source;
            intent.putExtra("PARAM_LOGIN_PARAM", JSON.toJSONString(loginParam));
        }
        // Without a presenter param the intent still goes out, without PARAM_LOGIN_PARAM.
        mUserLoginActivity.gotoMobileLoginFragment(intent);
    }

    /**
     * 跳转密码登陆界面
     */
    protected void switchToPwdLogin() {
        // Builds the same extras as switchToSmsLogin; only the target fragment differs.
        Intent intent = new Intent();
        if (mProtocolCB != null) {
            intent.putExtra("check", mProtocolCB.isChecked());
        }
        if (mUserLoginPresenter != null && mUserLoginPresenter.getLoginParam() != null) {
            LoginParam loginParam = new LoginParam();
            loginParam.source = mUserLoginPresenter.getLoginParam().source;
            intent.putExtra("PARAM_LOGIN_PARAM", JSON.toJSONString(loginParam));
        }
        mUserLoginActivity.gotoPwdLoginFragment(intent);
    }

    protected void faceLogin(){
        // Does nothing unless both the face service and the face presenter exist.
        FaceService faceService = ServiceFactory.getService(FaceService.class);
        if (faceService != null && mFaceLoginPresenter != null) {
            LoginParam loginParam = new LoginParam();
            // Reads userId and tokenKey from mHistoryAccount, so a history account must have been
            // chosen before this runs.
            loginParam.havanaId = mUserLoginActivity.mHistoryAccount.userId;
            loginParam.deviceTokenKey = mUserLoginActivity.mHistoryAccount.tokenKey;
            loginParam.traceId = ApiReferer.generateTraceId("scanfaceLogin",
                    getPageName());
            loginParam.loginSourceType = "scanfaceLogin";
            loginParam.loginSourcePage = getPageName();
            // Stored in LoginContext before the tracking event and activeFaceLogin, so later steps
            // can read the current face login param.
            LoginContext.sCurrentLoginParam = loginParam;
            Map<String, String> kvs = new HashMap<>();
            // The same trace id goes into the tracking event, which ties the event to this login
            // attempt.
            kvs.put("sdkTraceId", "" + loginParam.traceId);
            UserTrackAdapter.sendControlUT(getPageName(), "loginAction", "", "scanfaceLogin", kvs);
            mFaceLoginPresenter.activeFaceLogin(loginParam);
        }
    }


    /**
     * 获取底部菜单实体
     */
    @NonNull
    protected BottomMenuFragment getBottomMenuFragment() {
        // A new sheet is built for every showBottomMenu call, so items from earlier menus never
        // carry over.
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        bottomMenuFragment.setTransparent(false);
        return bottomMenuFragment;
    }

    @Override
    protected int getLayoutContent() {
        // The layout must contain every view id looked up in initViews.
        return R.layout.aliuser_alipay_history_small;
    }

    @Override
    public String getPageName() {
        // Used as the page in every tracking event here, in the title, and as the tag for the
        // bottom menu fragment.
        return "Page_history_alipay_poplogin";
    }
}
