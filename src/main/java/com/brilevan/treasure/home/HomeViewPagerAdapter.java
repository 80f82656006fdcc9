/*
 * Supplies the home pager's pages from the tab list. getItem builds a fresh fragment by tab type,
 * instantiateItem points each web page at the configured home address, and a title-keyed map
 * remembers live fragments so refreshWebViewFragments can flag every web page for refresh. The
 * titles list is captured once in the constructor and stays parallel to tabItems, so changing the
 * tab list later would make the two disagree.
 */
package com.brilevan.treasure.home;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.ViewGroup;

import com.brilevan.treasure.home.fragment.WebViewFragment;
import com.brilevan.treasure.mine.PersonalProfileFragment;

import java.util.ArrayList;
import java.util.List;

import app.boot.AppLog;
import app.boot.ConfigCenter2;

public class HomeViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Entries are keyed by tab title, so two tabs with the same title share one entry; destroyed
     * pages stay as keys with null values.
     */
    private final ArrayMap<String, Fragment> fragments = new ArrayMap<>();
    private final ArrayList<String> titles = new ArrayList<>();

    private List<BottomTabItem> tabItems;

    public HomeViewPagerAdapter(FragmentManager fm, @NonNull List<BottomTabItem> tabItems) {
        super(fm);
        this.tabItems = tabItems;
        for (BottomTabItem tab : this.tabItems) {
            titles.add(tab.title);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Out-of-range positions get an empty title instead of throwing.
        if (position >= 0 && position < tabItems.size()) {
            return tabItems.get(position).title;
        }
        return "";
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment =  createFragment(position);

        if (AppLog.debugEnabled) {
            AppLog.logDebug("HomeViewPagerAdapter", "getItem: position = " + position + ", fragment = " + fragment + ", this = " + this);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabItems.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The base class returns a saved fragment or one from getItem, so this runs on every
        // instantiation, including restored pages, and each web page reloads the configured
        // address.
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof WebViewFragment) {
            // The config value wins, and the literal is used only when the "homeUrl" key under
            // "dt_home_config" supplies none.
            String url = ConfigCenter2.getInstance().getString("dt_home_config", "homeUrl", "https://market.m.taobao.com/app/tb-zhibo-app/interactive-movement/pages/index/index.html");
            AppLog.logInfo("HomeViewPagerAdapter", "instantiateItem: url = " + url);
            ((WebViewFragment) obj).loadUrl(url);
        }
        fragments.put(titles.get(position), (Fragment) obj);
        return obj;
    }

    private Fragment createFragment(int position) {
        // UNKNOWN or unrecognised types fall through to an empty Fragment, so the page count never
        // shrinks.
        BottomTabItem.TabType tabType = tabItems.get(position).getTabType();
        Fragment fragment = null;
        if (tabType == BottomTabItem.TabType.H5) {
            fragment = new WebViewFragment();
        } else if (tabType == BottomTabItem.TabType.MINE) {
            fragment = new PersonalProfileFragment();
        } else {
            // Fallback to empty fragment.
            fragment = new Fragment();
        }

        if (AppLog.debugEnabled) {
            AppLog.logDebug("HomeViewPagerAdapter", "createFragment: position = " + position + ", fragment = " + fragment + ", this = " + this);
        }
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
        if (AppLog.debugEnabled) {
            AppLog.logDebug("HomeViewPagerAdapter", "destroyItem: position = " + position + ", object = " + object + ", this = " + this);
        }
        // Empty titles are skipped, so a tab without a title is never cleared from the map.
        String title = titles.size() == 0 || titles.size() <= position ? "" : titles.get(position);
        // Keys are never removed, so size only grows; with two tabs both instantiated, size is 2
        // and destroying position 1 nulls its entry.
        if (!TextUtils.isEmpty(title) && fragments != null && !fragments.isEmpty() && fragments.size() > position) {
            fragments.put(title, null);
        }
    }

    public void refreshWebViewFragments() {
        // Null values left by destroyed pages fail the instanceof check and are skipped.
        for (Fragment fragment : fragments.values()) {
            if (fragment instanceof WebViewFragment) {
                ((WebViewFragment) fragment).setNeedRefreshWebView(true);
            }
        }
    }
}
