/*
 * Carries seventeen request values as plain strings, each stored by its own setter exactly as
 * given, null included, with no check, trim or default; no field is read inside the class.
 */
package com.mobile.auth.gatewayauth.model;

/**
 * Device, app and network values sent with a gateway request; written to JSON field by field.
 */
public class TerminalInfo {

    private String osVersion;
    private String deviceName;
    private String deviceBrand;
    private String packageName;
    private String appVersion;
    private String sign;
    private String vendorKey;
    private String sdkVersion;
    /**
     * When filled from NetworkUtils.getOperatorCode, this is "" rather than null if the SIM
     * reports no operator.
     */
    private String operatorCode;
    /**
     * When taken from NetworkUtils.getNetworkType, this is one of "wifi", "2G", "3G", "4G", "5G",
     * "none" or "unknown".
     */
    private String networkType;
    private String sceneCode;
    /**
     * This is separate from AuthManager.uniqueId, so setting one leaves the other unchanged.
     */
    private String uniqueId;
    private String accessCode;
    /**
     * Can be null when taken from NetworkUtils.getInnerIp and the device has no IPv4 address other
     * than loopback.
     */
    private String innerIP;
    private String csrf;
    private String certifyId;
    private String customId;

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setVendorKey(String vendorKey) {
        this.vendorKey = vendorKey;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setSceneCode(String sceneCode) {
        this.sceneCode = sceneCode;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setInnerIP(String innerIP) {
        this.innerIP = innerIP;
    }

    public void setCsrf(String csrf) {
        this.csrf = csrf;
    }

    public void setCertifyId(String certifyId) {
        this.certifyId = certifyId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }
}
