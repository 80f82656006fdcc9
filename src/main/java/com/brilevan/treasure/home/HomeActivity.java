/*
 * Home screen that pairs a paging view with a bottom tab bar. onCreate builds the two tab items,
 * hands them to HomeViewPagerAdapter, links the TabLayout to the pager and swaps each tab for a
 * custom inflated view. A login listener registered in onCreate and removed in onDestroy asks the
 * adapter to mark its web pages for refresh whenever the user logs in or out. It also serves as a
 * permission host, keeping each caller's callback under its request code until the system result
 * arrives.
 */
package com.brilevan.treasure.home;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.health.pedometer.core.proxy.PermissionRequestProxy;
import com.brilevan.treasure.R;
import com.brilevan.treasure.base.app.BaseActivity;
import com.brilevan.treasure.base.login.LoginFacade;
import com.brilevan.treasure.base.login.LoginListener;
import com.brilevan.treasure.ui.widget.DtViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.boot.AppLog;
import app.boot.PermissionRequestHost;
import app.boot.UtTracker;

/**
 * 首页Activity
 */

public class HomeActivity extends BaseActivity implements PermissionRequestHost {

    public static final String WEB_URL = "https://www.baidu.com";

    private DtViewPager viewPager;
    private TabLayout tabLayout;
    private HomeViewPagerAdapter pagerAdapter;
    private List<BottomTabItem> tabItems;
    /** 系统权限申请回调 */
    private Map<Integer, PermissionRequestProxy.PermissionsResultCallback> permissionCallbacks = new HashMap<>();


    /**
     * This listener only logs in debug builds; page switching itself is handled by the pager and
     * tab bar.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (AppLog.debugEnabled) {
                AppLog.formatLog("HomeActivity", "onPageSelected: position = " + position, new Throwable("onPageSelected"));
            }
        }
    };

    private final LoginListener loginListener = new LoginListener() {

        @Override
        public void onLogin() {
            if (AppLog.debugEnabled) {
                AppLog.logDebug("HomeActivity", "onLogin: userId = " + LoginFacade.getInstance().getUserId());
            }
            // This marks web pages stale rather than reloading them, and each one reloads when it
            // next becomes visible.
            refreshPagerAdapter();
        }

        @Override
        public void onLogout() {
            if (AppLog.debugEnabled) {
                AppLog.logDebug("HomeActivity", "onLogout.");
            }
            refreshPagerAdapter();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // This must come before setupActionBar, whose findViewById calls need this layout.
        setContentView(R.layout.dt_home_activity_layout_homepage);
        setupActionBar();
        // This runs after setupActionBar so that viewPager is already set and receives the page
        // listener.
        registerListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<>();
        UtTracker.trackPageAppear(
                this,
                "Page_Home",
                "a21eoc.23708681",
                params
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with registerListeners so the login facade stops calling into a destroyed
        // activity.
        unregisterListeners();
    }

    private void setupActionBar() {
        viewPager = findViewById(R.id.home_page_switcher);
        initTabItems();
        // The adapter must exist before setupWithViewPager, which reads the tab count and titles
        // from it.
        pagerAdapter = new HomeViewPagerAdapter(getSupportFragmentManager(), tabItems);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.home_bottom_tab);
        // This creates one tab per adapter page, titled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // The local name shadows the field, so the tab bar itself is reached as
            // this.tabLayout; inflating with it as parent but not attaching gives the view
            // matching layout params.
            RelativeLayout tabLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dt_home_tab_layout_item, this.tabLayout, false);
            TextView tabTitle = tabLayout.findViewById(R.id.tab_title);
            tabTitle.setText(tab.getText());
            // Reusing the bar's color state list keeps the selected and unselected colors of the
            // built-in tab text.
            tabTitle.setTextColor(this.tabLayout.getTabTextColors());
            tab.setCustomView(tabLayout);
        }

    }

    private void registerListeners() {
        // 登陆监听
        LoginFacade.getInstance().registerLoginListener(loginListener);
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    private void unregisterListeners() {
        LoginFacade.getInstance().unregisterLoginListener(loginListener);
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }

    private void initTabItems() {
        // List order sets page order, so the web tab is page 0 and the mine tab is page 1;
        // tabIndex stays 0 on both.
        tabItems = new ArrayList<>();
        final BottomTabItem tabItem = new BottomTabItem();
        tabItem.title = getResources().getString(R.string.dt_common_app_name);
        tabItem.tabType = BottomTabItem.TAB_TYPE_H5;
        tabItems.add(tabItem);

        final BottomTabItem mineTab = new BottomTabItem();
        mineTab.title = getResources().getString(R.string.dt_common_mine);
        mineTab.tabType = BottomTabItem.TAB_TYPE_MINE;
        tabItems.add(mineTab);
    }

    private void refreshPagerAdapter() {
        if (pagerAdapter != null) {
            pagerAdapter.refreshWebViewFragments();
        }
    }

    /* 系统权限申请 */
    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionRequestProxy.PermissionsResultCallback callback) {
        if (AppLog.debugEnabled) {
            AppLog.logDebug("HomeActivity", "requestPermissions: permissions = " + Arrays.toString(permissions));
        }
        // Below Android M nothing is stored or requested, so the callback is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCallbacks.put(requestCode, callback);
            requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (AppLog.debugEnabled) {
            AppLog.logDebug("HomeActivity", "onRequestPermissionsResult: permissions = " + Arrays.toString(permissions));
        }
        // Results for an unknown request code are ignored.
        if (permissionCallbacks != null && permissionCallbacks.get(requestCode) != null) {
            permissionCallbacks.get(requestCode).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
