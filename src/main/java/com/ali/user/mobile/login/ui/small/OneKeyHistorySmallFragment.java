/*
 * Drives the small-layout one-key history login screen. initViews wires the help and Alipay
 * controls, then switchMode chooses what the switch-method text offers, then LayoutUtil builds the
 * title. switchMode sets isHistoryMode, and the title block reads it right after, so that call
 * order decides whether the masked account name appears. The tracking page name is the same in
 * every mode.
 */
package com.ali.user.mobile.login.ui.small;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.ui.ext.R;
import com.ali.user.mobile.ui.widget.BottomMenuFragment;
import com.ali.user.mobile.utils.StringUtil;
import com.taobao.login4android.activity.auth.AlipayAuth;
import com.taobao.login4android.ui.TaobaoOneKeyLoginHistoryFragment;

public class OneKeyHistorySmallFragment extends TaobaoOneKeyLoginHistoryFragment {
    private TextView mSwitchLoginMethod;
    private ImageView mAlipayImageview;
    /**
     * switchMode only ever sets these flags to true.
     */
    boolean pwdLoginEnable = false;
    boolean faceLoginEnable = false;

    @Override
    protected int getLayoutContent() {
        return R.layout.aliuser_fragment_onekey_login_history_small;
    }

    @Override
    public void initViews(View view) {
        view.findViewById(R.id.aliuser_switch_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });
        super.initViews(view);
        // switchMode dereferences this view without a null check whenever a history account
        // exists, so the layout must provide it.
        mSwitchLoginMethod = (TextView) view.findViewById(R.id.aliuser_login_switch_more_login);
        mAlipayImageview = (ImageView) view.findViewById(R.id.aliuser_login_alipay_login_imageview);

        if (mAlipayImageview != null) {
            mAlipayImageview.setOnClickListener(this);
            showAlipay();
        }
        // Must run before the title block below, which reads the isHistoryMode set here.
        switchMode();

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
        UserTrackAdapter.sendControlUT(getPageName(), "back");
        return false;
    }

    @Override
    public void onBackPress() {
        onBackPressed();
        super.dismiss();
    }

    protected void switchMode() {
        // With no history account nothing changes: isHistoryMode keeps its inherited value and the
        // text view keeps its layout defaults.
        if (mUserLoginActivity.mHistoryAccount != null) {
            isHistoryMode = true;
            // Password login needs hasPwd 1 and provider support; face login needs provider face
            // support and either face flag on the activity.
            if (mUserLoginActivity.mHistoryAccount.hasPwd == 1
                && DataProviderFactory.getDataProvider().supportPwdLogin()) {
                pwdLoginEnable = true;
            }
            if (DataProviderFactory.getDataProvider().supportFaceLogin()
                && (mUserLoginActivity.isFaceLoginEnvEnable || mUserLoginActivity.isFaceLoginActivate)) {
                faceLoginEnable = true;
            }
            // If either alternative exists, a tap opens the bottom menu of other login methods;
            // otherwise SMS login is the only alternative, started with switchToSmsLogin(false).
            if (pwdLoginEnable || faceLoginEnable) {
                mSwitchLoginMethod.setText(getResources().getString(R.string.aliuser_change_login_method));
                mSwitchLoginMethod.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserTrackAdapter.sendControlUT(OneKeyHistorySmallFragment.this.getPageName(), "chooseother");
                        switchLoginMethod();
                    }
                });
            } else {
                mSwitchLoginMethod.setText(getResources().getString(R.string.aliuser_login_sms_login));
                mSwitchLoginMethod.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserTrackAdapter.sendControlUT(OneKeyHistorySmallFragment.this.getPageName(), "Button-ChooseSMSLogin");
                        switchToSmsLogin(false);
                    }
                });
            }
        }
    }

    @Override
    protected void showAlipay() {
        AlipayAuth.showAlipay(this, mAlipayImageview, dividerView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.aliuser_login_alipay_login_imageview) {
            // Alipay taps queue check action 1; other ids go to the parent's click handling.
            addCheckAction(1);
        } else {
            super.onClick(v);
        }
    }

    private void switchLoginMethod() {
        showMoreLoginBottomMenu();
    }

    @Override
    protected void switchToRecommendLogin() {
        // Reuses the activity's intent when present and adds the protocol checkbox state as the
        // "check" extra before switching.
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
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        bottomMenuFragment.setTransparent(false);
        return bottomMenuFragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        UserTrackAdapter.pageDisAppear(this.getActivity());
    }

    @Override
    public String getPageName() {
        return "Page_history_onekey_poplogin";
    }
}
