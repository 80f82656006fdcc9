// Stand-in for the file log SDK's environment: the app version, SDK version, device id and
// channel that log uploads and trace commands carry, set once at start.
package com.taobao.tao.log;

public class LogEnvironment {

    private static final LogEnvironment INSTANCE = new LogEnvironment();

    public volatile String appVersion = "";
    public volatile String sdkVersion = "1.0";
    public volatile String deviceId = "";
    private volatile String channel = "";
    private volatile String uploadAppKey;
    private volatile boolean messageSenderReady;

    public static LogEnvironment getInstance() {
        return INSTANCE;
    }

    public void init(String appVersion, String deviceId, String channel) {
        this.appVersion = appVersion;
        this.deviceId = deviceId;
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setUploadAppKey(String appKey) {
        this.uploadAppKey = appKey;
    }

    public void setMessageSenderReady(boolean ready) {
        this.messageSenderReady = ready;
    }
}
