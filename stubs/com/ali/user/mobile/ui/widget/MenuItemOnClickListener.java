// Stand-in for the sign-in SDK's bottom-menu click: closes the menu, then runs the entry.
package com.ali.user.mobile.ui.widget;

import android.view.View;

public abstract class MenuItemOnClickListener implements View.OnClickListener {

    private final BottomMenuFragment menu;
    private final MenuItem item;

    public MenuItemOnClickListener(BottomMenuFragment menu, MenuItem item) {
        this.menu = menu;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (menu != null) {
            menu.dismissAllowingStateLoss();
        }
        onClickMenuItem(v, item);
    }

    public abstract void onClickMenuItem(View v, MenuItem menuItem);
}
