// Stand-in for the sign-in SDK's bottom menu: one row per entry.
package com.ali.user.mobile.ui.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomMenuFragment extends DialogFragment {

    private boolean transparent;
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public void setMenuItems(List<MenuItem> items) {
        menuItems = items == null ? new ArrayList<MenuItem>() : items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        if (!transparent) {
            root.setBackgroundColor(0xFFFFFFFF);
        }
        for (MenuItem item : menuItems) {
            TextView row = new TextView(inflater.getContext());
            row.setText(item.getText());
            row.setOnClickListener(item.getMenuItemOnClickListener());
            root.addView(row);
        }
        return root;
    }
}
