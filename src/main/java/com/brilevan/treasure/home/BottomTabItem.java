/*
 * Describes one bottom tab of the home screen as a plain data object. Public fields hold its
 * position, name, title, raw type string and login requirement, and getTabType maps the raw string
 * onto the TabType enum. Items sort by tabIndex through compareTo, while equals and hashCode cover
 * the same five fields, so equal items hash alike.
 */
package com.brilevan.treasure.home;

import android.text.TextUtils;

import java.util.Objects;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 首页tab item信息
 */

public final class BottomTabItem implements Comparable<BottomTabItem>, IMTOPDataObject {

    /**
     * These are the raw type strings that TabType matches against; any other value becomes
     * UNKNOWN.
     */
    public static final String TAB_TYPE_H5 = "h5";
    public static final String TAB_TYPE_MINE = "mine";
    public static final String TAB_TYPE_UNKNOWN = "unknown";

    /**
     * This is the sort key for compareTo, and it stays 0 when never set.
     */
    public int tabIndex;
    /** tab 名称 */
    public String name;
    /** tab 标题 */
    public String title;
    /** tab 类型 */
    public String tabType;
    /** 是否需要登录才能访问 */
    public boolean needLogin;

    @Override
    public int compareTo(BottomTabItem bottomTabItem) {
        // A null argument returns -1, so this item sorts before null.
        if (bottomTabItem == null) {
            return -1;
        }
        if (this.tabIndex < bottomTabItem.tabIndex) {
            return -1;
        } else if (this.tabIndex == bottomTabItem.tabIndex) {
            return 0;
        } else {
            return 1;
        }
    }

    public TabType getTabType() {
        return TabType.getType(tabType);
    }

    public enum TabType {

        H5(TAB_TYPE_H5),
        MINE(TAB_TYPE_MINE),
        UNKNOWN(TAB_TYPE_UNKNOWN);

        private String mValue;
        TabType(String value) {
            this.mValue = value;
        }

        /**
         * The match is exact and case-sensitive; null or any unmatched string such as "H5" yields
         * UNKNOWN.
         */
        public static TabType getType(String value) {
            if (H5.mValue.equals(value)) {
                return H5;
            } else if (MINE.mValue.equals(value)) {
                return MINE;
            }
            return UNKNOWN;
        }

        public String getValue() {
            return mValue;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BottomTabItem that = (BottomTabItem) o;
        // TextUtils.equals treats two nulls as equal, so unset strings still compare equal.
        return tabIndex == that.tabIndex && TextUtils.equals(name, that.name) && TextUtils.equals(title, that.title)
            && TextUtils.equals(tabType, that.tabType) && needLogin == that.needLogin;
    }

    @Override
    public int hashCode() {

        return Objects.hash(tabIndex, name, title, tabType, needLogin);
    }

    @Override
    public String toString() {
        return "BottomTabItem{" +
            ", tabIndex=" + tabIndex +
            ", name='" + name + '\'' +
            ", title='" + title + '\'' +
            ", urlType='" + tabType + '\'' +
            ", needLogin='" + needLogin +
            '}';
    }
}
