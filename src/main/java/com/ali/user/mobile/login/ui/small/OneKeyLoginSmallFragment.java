/*
 * Drives the small-layout one-key login screen. initViews wires the help control, sets a fixed
 * welcome title through LayoutUtil and hooks up the optional Alipay icon. The class supplies its
 * own SMS verification fragment, a non-transparent bottom menu and an inset protocol dialog. Its
 * tracking page name is fixed.
 */
package com.ali.user.mobile.login.ui.small;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.ui.RegProtocolDialog;
import com.ali.user.mobile.ui.ext.R;
import com.ali.user.mobile.ui.widget.BottomMenuFragment;
import com.taobao.login4android.activity.auth.AlipayAuth;
import com.taobao.login4android.ui.TaobaoOneKeyLoginFragment;

public class OneKeyLoginSmallFragment extends TaobaoOneKeyLoginFragment {

    private ImageView mAlipayImageview;

    @Override
    public void initViews(View view) {
        view.findViewById(R.id.aliuser_switch_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });
        super.initViews(view);

        // Always the welcome title; unlike the history screens, no account name is shown.
        LayoutUtil.navLayout(mAttachedActivity, view, getPageName(), getString(R.string.aliuser_login_welcome));

        mAlipayImageview = (ImageView) view.findViewById(R.id.aliuser_login_alipay_login_imageview);
        if (mAlipayImageview != null) {
            mAlipayImageview.setOnClickListener(this);
            showAlipay();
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.aliuser_login_alipay_login_imageview) {
            addCheckAction(1);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected int getLayoutContent() {
        return R.layout.aliuser_fragment_onekey_login_small;
    }

    @NonNull
    @Override
    protected Fragment getSMSVerificationFragment() throws IllegalAccessException, java.lang.InstantiationException {
        // An app can supply its own SMS verification fragment class through the appearance
        // extensions. It is built by reflection with its no-argument constructor, so it must be an
        // accessible Fragment subclass or newInstance or the cast fails. Without one, the built-in
        // small fragment is used.
        LoginApprearanceExtensions extensions = AliUserLogin.mAppreanceExtentions;
        if (extensions != null && extensions.getSmallSMSVerificationLoginFragment() != null) {
            Class<?> clazz = extensions.getSmallSMSVerificationLoginFragment();
            return (Fragment) clazz.newInstance();
        }
        return new AliUserSMSLoginVerificationSmallFragment();
    }

    @NonNull
    @Override
    protected BottomMenuFragment getBottomMenuFragment() {
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        bottomMenuFragment.setTransparent(false);
        return bottomMenuFragment;
    }

    @Override
    protected void showAlipay() {
        AlipayAuth.showAlipay(this, mAlipayImageview, dividerView);
    }

    @Override
    protected RegProtocolDialog getRegProtocolDialog() {
        RegProtocolDialog dialog = new RegProtocolDialog();
        dialog.setShowInset(true);
        dialog.setHeight(280);
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the page disappearance after the parent's pause handling, on every pause.
        UserTrackAdapter.pageDisAppear(this.getActivity());
    }

    @Override
    public String getPageName() {
        return "Page_onekey_poplogin";
    }
}
