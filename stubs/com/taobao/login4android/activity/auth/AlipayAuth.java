// Stand-in for the sign-in SDK's Alipay entry: shown when an Alipay app is there, and a tap
// hands over to it (it calls back to the app's SSO result screen).
package com.taobao.login4android.activity.auth;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ali.user.mobile.login.ui.BaseLoginFragment;
import com.ali.user.mobile.ui.ext.R;
import com.taobao.android.sso.v2.launch.SsoLogin;

public class AlipayAuth {

    public static void showAlipay(BaseLoginFragment fragment, View entry, View divider) {
        int visibility = SsoLogin.isSupportAliaySso() ? View.VISIBLE : View.GONE;
        if (entry != null) {
            entry.setVisibility(visibility);
        }
        if (divider != null) {
            divider.setVisibility(visibility);
        }
    }

    public static void onAlipayLoginClick(BaseLoginFragment fragment) {
        if (fragment.getActivity() == null) {
            return;
        }
        if (!SsoLogin.isSupportAliaySso()) {
            Toast.makeText(fragment.getActivity(), R.string.aliuser_alipay_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(SsoLogin.ACTION_ALIPAY_AUTH);
        intent.putExtra("callback_package", fragment.getActivity().getPackageName());
        fragment.startActivity(intent);
    }
}
