// Stand-in for the device and app values an SSO login sends along.
package com.taobao.android.sso.v2.launch.model;

public interface ISsoRemoteParam {

    String getUmidToken();

    String getApdid();

    String getTtid();

    String getAppKey();

    String getAtlas();

    String getDeviceId();

    String getImei();

    String getImsi();

    String getServerTime();
}
