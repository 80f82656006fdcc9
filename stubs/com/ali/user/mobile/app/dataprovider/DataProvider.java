// Stand-in for the sign-in SDK's app settings: which login ways the app offers and its ids.
package com.ali.user.mobile.app.dataprovider;

import com.taobao.login4android.constants.LoginEnvType;

public class DataProvider {

    private String ttid;
    private String appkey;
    private String alipaySsoDesKey = "";
    private int envType = LoginEnvType.ONLINE.getSdkEnvType();
    private int site;

    public boolean supportFaceLogin() {
        return true;
    }

    public boolean supportPwdLogin() {
        return true;
    }

    public boolean supportMobileLogin() {
        return true;
    }

    public boolean isShowHistoryFragment() {
        return false;
    }

    public int getSite() {
        return site;
    }

    public int getEnvType() {
        return envType;
    }

    public String getTTID() {
        return ttid;
    }

    public void setTTID(String ttid) {
        this.ttid = ttid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getAlipaySsoDesKey() {
        return alipaySsoDesKey;
    }
}
