// Stand-in for the log SDK's environment: the app version, SDK version, device id and channel the
// log SDK was set up with (empty until then).
package com.taobao.tao.log;

public class LogEnvironment {

    private static final LogEnvironment INSTANCE = new LogEnvironment();

    public String appVersion = "";
    public String sdkVersion = "";
    public String deviceId = "";
    public String channel = "";

    public static LogEnvironment getInstance() {
        return INSTANCE;
    }

    public String getChannel() {
        return channel;
    }
}
