// Stand-in for the sign-in SDK's one-key page of a remembered account, with switches to the
// password, SMS and recommend pages.
package com.taobao.login4android.ui;

import android.content.Intent;
import android.view.View;

import com.ali.user.mobile.ui.ext.R;
import com.ali.user.mobile.ui.widget.BottomMenuFragment;
import com.ali.user.mobile.ui.widget.MenuItem;
import com.ali.user.mobile.ui.widget.MenuItemOnClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class TaobaoOneKeyLoginHistoryFragment extends TaobaoOneKeyLoginFragment {

    protected void switchToSmsLogin(boolean fromMenu) {
        mUserLoginActivity.gotoMobileLoginFragment(new Intent());
    }

    protected void switchToRecommendLogin() {
        mUserLoginActivity.switchToRecommendLogin(new Intent());
    }

    protected void showMoreLoginBottomMenu() {
        final BottomMenuFragment menu = getBottomMenuFragment();
        List<MenuItem> items = new ArrayList<MenuItem>();
        if (mUserLoginActivity.mHistoryAccount != null && mUserLoginActivity.mHistoryAccount.hasPwd == 1) {
            MenuItem pwd = new MenuItem();
            pwd.setText(getString(R.string.aliuser_login_pwd_login));
            pwd.setMenuItemOnClickListener(new MenuItemOnClickListener(menu, pwd) {
                @Override
                public void onClickMenuItem(View v, MenuItem menuItem) {
                    mUserLoginActivity.gotoPwdLoginFragment(new Intent());
                }
            });
            items.add(pwd);
        }
        MenuItem sms = new MenuItem();
        sms.setText(getString(R.string.aliuser_login_sms_login));
        sms.setMenuItemOnClickListener(new MenuItemOnClickListener(menu, sms) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                switchToSmsLogin(true);
            }
        });
        items.add(sms);
        MenuItem other = new MenuItem();
        other.setText(getString(R.string.aliuser_login_more_login));
        other.setMenuItemOnClickListener(new MenuItemOnClickListener(menu, other) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                switchToRecommendLogin();
            }
        });
        items.add(other);
        menu.setMenuItems(items);
        menu.show(getFragmentManager(), getPageName());
    }
}
