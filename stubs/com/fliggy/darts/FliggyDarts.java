// Stand-in for the test-tracking SDK's entry: one instance that stores what it is given.
package com.fliggy.darts;

import android.content.Context;

public class FliggyDarts {

    private static FliggyDarts instance;

    public boolean verifyOpen;
    public String verifyName;
    public String appId;
    public String utDid;
    public String appVersion;
    public String userId;
    public String userNick;

    public static synchronized FliggyDarts getInstance(Context context) {
        if (instance == null) {
            instance = new FliggyDarts();
        }
        return instance;
    }

    public void openVerify(boolean open, String name) {
        verifyOpen = open;
        verifyName = name;
    }

    public void setAppID(String appId) {
        this.appId = appId;
    }

    public void setUtDid(String utDid) {
        this.utDid = utDid;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setUserID(String userId) {
        this.userId = userId;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }
}
