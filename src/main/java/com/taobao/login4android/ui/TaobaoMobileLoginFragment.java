/*
 * Mobile-number login screen that restyles the number hint and adds an Alipay quick-login link to
 * the inherited mobile login. Clicks on the Alipay link and the login button become
 * LoginClickAction codes and go to the inherited addCheckAction. Account deletion is passed to the
 * superclass only when a utdid-based bucket check leaves the multi-account page disabled.
 * Permission results are passed to PermissionUtils the same way as in the face login screen.
 */
package com.taobao.login4android.ui;

import android.content.Intent;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.ali.user.mobile.info.AppInfo;
import com.ali.user.mobile.log.ApiReferer;
import com.ali.user.mobile.log.LongLifeCycleUserTrack;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.ui.AliUserMobileLoginFragment;
import com.ali.user.mobile.login.ui.LoginClickAction;
import com.ali.user.mobile.login.ui.PermissionUtils;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.ui.ext.R;
import com.taobao.android.a_2;
import com.taobao.login4android.activity.auth.AlipayAuth;
import com.taobao.login4android.config.LoginSwitch;

import java.util.HashMap;
import java.util.Map;

public class TaobaoMobileLoginFragment extends AliUserMobileLoginFragment {

    protected TextView mAlipayLoginTV;

    @Override
    protected int getLayoutContent() {
        return R.layout.aliuser_fragment_mobile_login_tb;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        //mobile input
        SpannableString ss = new SpannableString(getString(R.string.aliuser_mobile_hint));//定义hint的值
        // The span covers the whole hint, from index 0 to its length. Wrapping it in a
        // SpannedString gives setHint a copy that cannot be changed afterwards.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16, true);//设置字体大小 true表示单位是dp
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString sst = new SpannedString(ss);
        mMobileET.setHint(sst);

        // 支付宝快捷登录
        mAlipayLoginTV = (TextView) rootView.findViewById(R.id.ali_user_login_alipay_login_tv);
        if (mAlipayLoginTV != null) {
            mAlipayLoginTV.setOnClickListener(this);
            showAlipay();
        }
    }

    protected void showAlipay() {
        AlipayAuth.showAlipay(this, mAlipayLoginTV, null);
    }

    public void onClick(View v) {
        int id = v.getId();
        // Both actions go through the inherited addCheckAction rather than running directly; other
        // ids fall back to the base handler.
        if (id == R.id.ali_user_login_alipay_login_tv) {
            addCheckAction(LoginClickAction.ACTION_ALIPAY);
        } else if (id == R.id.aliuser_login_login_btn) {
            addCheckAction(LoginClickAction.ACTION_LOGIN);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Same steps as the face screen: set the tracking scene first, build the LoginParam with a
     * fresh asoLogin trace id, report that id as sdkTraceId, then start the Alipay login.
     */
    @Override
    protected void goAlipay() {
        //先设置静态变量，再传参数
        LongLifeCycleUserTrack.setScene(getPageName());

        LoginParam param = new LoginParam();
        param.traceId = ApiReferer.generateTraceId("asoLogin", getPageName());
        param.loginSourcePage = getPageName();
        param.loginSourceType = "asoLogin";
        param.source = mSource;
        a_2.a(param);

        Map<String, String> args = new HashMap<String, String>();
        args.put("sdkTraceId", param.traceId + "");
        UserTrackAdapter.sendControlUT(getPageName(), "loginAction", "", "asoLogin", args);
        AlipayAuth.onAlipayLoginClick(this);
    }

    @Override
    protected void onDeleteAccount() {
        // When the multi-account page is enabled for this device, deletion is skipped here
        // entirely.
        if (!isMultiAccountPageEnable()) {
            super.onDeleteAccount();
        }
    }

    /**
     * utdid哈希值对10000取模后小于开关值时启用
     */
    public static boolean isMultiAccountPageEnable() {
        // Worked example: a hash of 123456 gives 123456 % 10000 = 3456, so the page is enabled
        // only when the switch value is above 3456. With the default 10000, every non-negative
        // remainder from 0 to 9999 qualifies, and a lower switch shrinks the enabled share.
        String apdid = AppInfo.getInstance().getUtdid();
        int hash = Math.abs(apdid.hashCode());
        int mod = hash % 10000;
        return mod < LoginSwitch.getSwitch("enable_multi_account_new", 10000);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any Throwable from the permission check is printed and swallowed, so resuming the screen
        // goes on.
        try {
            PermissionUtils.onResume(getBaseActivity(), getContext(), getFragmentManager(), getPageName());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 999 on API 23 to 28 is consumed by PermissionUtils; every other case
        // reaches the superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (requestCode == 999) {
                try {
                    PermissionUtils.onActivityResult(getBaseActivity(), getContext(), getPageName());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
