// Stand-in for the analytics SDK's page tracker: the name of the page that appeared last.
package com.ut.mini;

public class k {

    private static final k INSTANCE = new k();
    private volatile String currentPageName;

    public static k getInstance() {
        return INSTANCE;
    }

    public String getCurrentPageName() {
        return currentPageName;
    }

    void setCurrentPageName(String name) {
        currentPageName = name;
    }
}
