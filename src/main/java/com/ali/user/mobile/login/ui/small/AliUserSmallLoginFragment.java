/*
 * Drives the small-layout password login screen on top of the inherited login fragment. initViews
 * wires the help, recommend-login and Alipay controls around the parent's own initViews, then
 * builds the title bar through LayoutUtil.navLayout. The title is a masked history account name or
 * a welcome string. initMode chooses between forced normal mode, history mode and reading history.
 * switchMode then toggles which alternate-login buttons and panels show, and in normal mode it may
 * hand off to recommend login instead. getPageName reads isHistoryMode, so every tracking event
 * follows the mode chosen.
 */
package com.ali.user.mobile.login.ui.small;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.info.AppInfo;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.ui.LoginClickAction;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.ui.ext.R;
import com.ali.user.mobile.ui.widget.BottomMenuFragment;
import com.ali.user.mobile.utils.StringUtil;
import com.taobao.login4android.activity.auth.AlipayAuth;
import com.taobao.login4android.config.LoginSwitch;
import com.taobao.login4android.ui.TaobaoUserLoginFragment;

public class AliUserSmallLoginFragment extends TaobaoUserLoginFragment {
    /**
     * Divider beside the Alipay icon, passed with the icon to AlipayAuth.showAlipay.
     */
    protected View aliuser_login_alipay_login_divider;
    /**
     * Divider above the alternate-login buttons; the layout may lack it, so every use is
     * null-checked.
     */
    protected View aliuser_divider_area1;
    protected TextView mRecommendLoginTV;
    private ImageView mAlipayImageview;
    private RelativeLayout mLoginLayout;

    @Override
    public void initViews(View view) {
        // Looked up before super.initViews, so these fields are already set if the inherited setup
        // reaches overridden methods that read them, such as switchMode.
        aliuser_login_alipay_login_divider = view.findViewById(R.id.aliuser_login_alipay_login_divider);
        aliuser_divider_area1 = view.findViewById(R.id.aliuser_divider_area1);
        mRecommendLoginTV = (TextView) view.findViewById(R.id.aliuser_switch_recommend_login);
        if (mRecommendLoginTV != null) {
            mRecommendLoginTV.setOnClickListener(this);
        }
        // Not null-checked: the small layout must contain aliuser_switch_help or this line throws
        // a NullPointerException.
        view.findViewById(R.id.aliuser_switch_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });
        super.initViews(view);
        // The Alipay icon is optional; when present, its taps reach onClick, which queues
        // ACTION_ALIPAY, and showAlipay lets AlipayAuth decide what is shown.
        mAlipayImageview = (ImageView) view.findViewById(R.id.aliuser_login_alipay_login_imageview);

        if (mAlipayImageview != null) {
            mAlipayImageview.setOnClickListener(this);
            showAlipay();
        }

        mLoginLayout = (RelativeLayout) view.findViewById(R.id.aliuser_root_rl);
        // The masked account name is used only in history mode with a non-empty input name; any
        // null activity or history account falls back to the welcome string. getPageName is read
        // here, so the close-button tracking name is fixed by the mode at this moment.
        if (isHistoryMode && mUserLoginActivity != null && mUserLoginActivity.mHistoryAccount != null
            && !TextUtils.isEmpty(mUserLoginActivity.mHistoryAccount.userInputName)) {//老账号登录
            LayoutUtil.navLayout(mAttachedActivity, view, getPageName(),
                StringUtil.hideAccountTitle(getActivity(), mUserLoginActivity.mHistoryAccount.userInputName));
        } else {
            LayoutUtil.navLayout(mAttachedActivity, view, getPageName(), getString(R.string.aliuser_login_welcome));
        }

    }

    @Override
    public boolean onBackPressed() {
        // Only logs a "back" tracking event; returning false leaves the back handling itself to
        // the caller.
        UserTrackAdapter.sendControlUT(getPageName(), "back");
        return false;
    }

    @Override
    public void onBackPress() {
        // Logs the back event, then closes the fragment through the parent's dismiss.
        onBackPressed();
        super.dismiss();
    }

    @Override
    protected void beforePasspordChange() {
    }

    @Override
    protected void beforeAccountChange() {
        beforePasspordChange();
    }

    @Override
    protected int getLayoutContent() {
        return R.layout.aliuser_fragment_user_login_small;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.aliuser_switch_recommend_login) {
            UserTrackAdapter.sendControlUT(getPageName(), "otherid");
            switchToRecommendLogin();
        } else if (id == R.id.aliuser_login_alipay_login_imageview) {
            addCheckAction(LoginClickAction.ACTION_ALIPAY);
        } else {
            super.onClick(v);
        }
    }

    protected void switchToRecommendLogin() {
        // Reuses the activity's own intent when it has one, so its existing extras travel along
        // with the "check" extra holding the protocol checkbox state; mUserLoginActivity must be
        // non-null.
        Intent intent = mUserLoginActivity.getIntent();
        if (intent == null) {
            intent = new Intent();
        }

        if (mProtocolCB != null) {
            intent.putExtra("check", mProtocolCB.isChecked());
        }

        mUserLoginActivity.switchToRecommendLogin(intent);
    }

    @NonNull
    @Override
    protected BottomMenuFragment getBottomMenuFragment() {
        // Non-transparent bottom menu for the alternate-login choices.
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        bottomMenuFragment.setTransparent(false);
        return bottomMenuFragment;
    }

    @Override
    protected void initMode() {
        // In forced normal mode with no current account, switchMode(false) runs the full normal
        // setup, including the recommend-login redirect. With an account, it only fills the field
        // and shows the SMS switch. Otherwise, if history was already read, the mode follows
        // whether a history account exists; if not, readAccountFromHistory fetches it.
        if (isForceNormalMode) {
            isHistoryMode = false;
            if (TextUtils.isEmpty(mCurrentAccount)) {
                switchMode(isHistoryMode, null);
            } else {
                mAccountET.setText(mCurrentAccount);

                if (aliuser_divider_area1 != null) {
                    aliuser_divider_area1.setVisibility(View.VISIBLE);
                }
                mSwitchSmsLoginBtn.setVisibility(View.VISIBLE);
                mSwitchMoreLoginBtn.setVisibility(View.GONE);

            }
        } else if (mUserLoginActivity.hadReadHistory) {
            if (mUserLoginActivity.mHistoryAccount != null) {
                isHistoryMode = true;
                switchToHistoryMode(mUserLoginActivity.mHistoryAccount);
            } else {
                isHistoryMode = false;
                switchMode(isHistoryMode, null);
            }
        } else {
            readAccountFromHistory();
        }
    }

    @Override
    protected void switchMode(boolean isHistoryMode, HistoryAccount historyAccount) {
        if (isHistoryMode) {
            mFirstLoginLL.setVisibility(View.GONE);
            mHistoryLoginLL.setVisibility(View.VISIBLE);

            // isMobile needs a non-empty login phone, an alipayHid of 0 and provider mobile
            // support; isFace needs provider face support plus either face flag on the activity.
            boolean isMobile = (historyAccount != null && !TextUtils.isEmpty(historyAccount.loginPhone) && historyAccount.alipayHid == 0
                && DataProviderFactory.getDataProvider().supportMobileLogin());
            boolean isFace = DataProviderFactory.getDataProvider().supportFaceLogin() && (mUserLoginActivity.isFaceLoginEnvEnable || mUserLoginActivity.isFaceLoginActivate);
            // With both available, one "more" button stands in for the SMS and face buttons; with
            // one, only that button shows; with neither, all three buttons and the divider are
            // hidden.
            if (isMobile && isFace) {
                mSwitchSmsLoginBtn.setVisibility(View.GONE);
                mSwitchMoreLoginBtn.setVisibility(View.VISIBLE);
                mSwitchFaceLoginBtn.setVisibility(View.GONE);
                if (aliuser_divider_area1 != null) {
                    aliuser_divider_area1.setVisibility(View.VISIBLE);
                }
            } else if (isMobile) {
                mSwitchSmsLoginBtn.setVisibility(View.VISIBLE);
                mSwitchMoreLoginBtn.setVisibility(View.GONE);
                mSwitchFaceLoginBtn.setVisibility(View.GONE);
                if (aliuser_divider_area1 != null) {
                    aliuser_divider_area1.setVisibility(View.VISIBLE);
                }
            } else if (isFace) {
                mSwitchSmsLoginBtn.setVisibility(View.GONE);
                mSwitchMoreLoginBtn.setVisibility(View.GONE);
                mSwitchFaceLoginBtn.setVisibility(View.VISIBLE);
                if (aliuser_divider_area1 != null) {
                    aliuser_divider_area1.setVisibility(View.VISIBLE);
                }
            } else {
                mSwitchSmsLoginBtn.setVisibility(View.GONE);
                mSwitchMoreLoginBtn.setVisibility(View.GONE);
                mSwitchFaceLoginBtn.setVisibility(View.GONE);
                if (aliuser_divider_area1 != null) {
                    aliuser_divider_area1.setVisibility(View.GONE);
                }
            }

            // The registration link is always hidden in history mode.
            if (mRegTV != null) {
                mRegTV.setVisibility(View.GONE);
            }

        } else {
            // The utdid hash modulo 10000 gives a bucket, and devices whose bucket is below the
            // switch value go to recommend login. For example, a switch of 2500 sends bucket 1234
            // there and keeps bucket 7000 here; the default of 10000 sends every non-degraded
            // device. A hash of Integer.MIN_VALUE stays negative under Math.abs and gives bucket
            // -3648.
            int recommendLoginAB = LoginSwitch.getSwitch("recommend_login_percent_v2", 10000);
            int userId = Math.abs(AppInfo.getInstance().getUtdid().hashCode()) % 10000;
            if (!isDegrade && userId < recommendLoginAB) {
                Intent intent = new Intent();
                mUserLoginActivity.switchToRecommendLogin(intent);
                // Returning here skips the normal-mode panels and the options-menu refresh below.
                return;
            }

            mFirstLoginLL.setVisibility(View.VISIBLE);
            mHistoryLoginLL.setVisibility(View.GONE);

            // 新用户登录下，「更多登录方式」位置默认展示「短信验证码登录」
            if (DataProviderFactory.getDataProvider().supportMobileLogin()) {
                mSwitchSmsLoginBtn.setVisibility(View.VISIBLE);
            } else {
                mSwitchSmsLoginBtn.setVisibility(View.GONE);
            }
            mSwitchMoreLoginBtn.setVisibility(View.GONE);
            mSwitchFaceLoginBtn.setVisibility(View.GONE);

            if (mRegTV != null && AliUserLogin.mAppreanceExtentions != null && AliUserLogin.mAppreanceExtentions.needRegister()) {
                mRegTV.setVisibility(View.VISIBLE);
            }

            // When the provider shows no separate history fragment, a history account with hasPwd
            // 1 is pre-filled and locked; otherwise the field is cleared, made editable and
            // focused.
            if (!DataProviderFactory.getDataProvider().isShowHistoryFragment()) {
                if (mUserLoginActivity != null && mAccountET != null) {
                    if (mUserLoginActivity.mHistoryAccount != null && mUserLoginActivity.mHistoryAccount.hasPwd == 1) {
                        mAccountET.setText(mUserLoginActivity.mHistoryAccount.userInputName);
                        mAccountET.setEnabled(false);
                    } else {
                        mAccountET.setText("");
                        mAccountET.setEnabled(true);
                        mAccountET.requestFocus();
                    }
                }
            }
        }

        // Rebuilds the options menu after the mode change; getActivity is null once the fragment
        // is detached.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    protected void showAlipay() {
        AlipayAuth.showAlipay(this, mAlipayImageview, aliuser_login_alipay_login_divider);
    }

    @Override
    public void onPause() {
        super.onPause();
        UserTrackAdapter.pageDisAppear(this.getActivity());
    }

    @Override
    public String getPageName() {
        // The tracking page name follows the current mode.
        if (isHistoryMode) {
            return "Page_history_pwd_poplogin";
        } else {
            return "Page_pwd_poplogin";
        }
    }

}
