// Stand-in for the APM SDK's page visibility algorithms; persisted by ordinal.
package com.taobao.monitor.impl.common;

public enum PageVisibleAlgorithm {
    SPECIFIC_VIEW_AREA, SHADOW, CANVAS;

    /** An ordinal out of range gives CANVAS. */
    public static PageVisibleAlgorithm valueOf(int ordinal) {
        PageVisibleAlgorithm[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : CANVAS;
    }
}
