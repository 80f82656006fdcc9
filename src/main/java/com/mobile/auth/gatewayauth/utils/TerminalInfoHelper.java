/*
 * Gathers device, app and network facts into a TerminalInfo model and serialises it to JSON with
 * JSONUtils, in two shapes. The scene-level shape carries the security token as vendor key, plus
 * AuthManager.uniqueId. The auth shape adds the access code, inner IP, csrf, certify id and custom
 * id. The small getters read Build fields and feed both builders. Each method catches any
 * Throwable, passes it to AuthLogger.crash and returns null, so callers must handle a null string.
 */
package com.mobile.auth.gatewayauth.utils;

import android.content.Context;
import android.os.Build;

import com.mobile.auth.SystemInfoUtils;
import com.mobile.auth.gatewayauth.AuthLogger;
import com.mobile.auth.gatewayauth.manager.AuthManager;
import com.mobile.auth.gatewayauth.model.TerminalInfo;
import com.nirvana.tools.core.AppUtils;
import com.nirvana.tools.jsoner.JSONUtils;

/**
 * 终端辅助信息获取
 */
public class TerminalInfoHelper {

    /**
     * 获取终端品牌+ Model信息
     */
    public static String getBrandAndModel() {
        try {
            // Joined with a colon: for example BRAND "brandA" and MODEL "M1" give "brandA:M1".
            return Build.BRAND + ":" + Build.MODEL;
        } catch (Throwable t) {
            try {
                AuthLogger.crash(t);
            } catch (Throwable throwable) {
                AuthLogger.crash(throwable);
            }
        }
        return null;
    }

    public static String getDeviceIdentifier(Context context) {
        try {
            // Delegates entirely to SystemInfoUtils; null here means that call threw.
            return SystemInfoUtils.getIdentifier(context);
        } catch (Throwable t) {
            try {
                AuthLogger.crash(t);
            } catch (Throwable throwable) {
                AuthLogger.crash(throwable);
            }
        }
        return null;
    }

    public static String buildTerminalInfoJson(Context context, String sceneCode, String securityToken) {
        try {
            TerminalInfo terminalInfo = new TerminalInfo();
            terminalInfo.setOsVersion(getOsVersion());
            terminalInfo.setDeviceName(getDeviceModel());
            // The brand field receives the combined brand:model string, while the device name
            // above gets the model trimmed to 20 characters.
            terminalInfo.setDeviceBrand(getBrandAndModel());
            String packageName = AppUtils.getPackageName(context);
            terminalInfo.setPackageName(packageName);
            terminalInfo.setAppVersion(AppUtils.getVersionName(context));
            terminalInfo.setSign(AppUtils.getSign(context));
            terminalInfo.setVendorKey(securityToken);
            // The SDK version is a fixed literal repeated in buildAuthTerminalInfoJson, so the two
            // must be changed together.
            terminalInfo.setSdkVersion("9.5.0.8");
            terminalInfo.setOperatorCode(NetworkUtils.getOperatorCode(context));
            terminalInfo.setNetworkType(NetworkUtils.getNetworkType(context));
            terminalInfo.setSceneCode(sceneCode);
            // Reads the static AuthManager.uniqueId at call time, so the JSON reflects whatever
            // value is set when it is built.
            terminalInfo.setUniqueId(AuthManager.uniqueId);
            return JSONUtils.toJson(terminalInfo, null).toString();
        } catch (Throwable t) {
            try {
                AuthLogger.crash(t);
            } catch (Throwable throwable) {
                AuthLogger.crash(throwable);
            }
        }
        return null;
    }

    /**
     * build authbody with terminalInfo json string
     */
    public static String buildAuthTerminalInfoJson(Context context, String guid,
                                                   String traceId, String sceneCode, String authCode,
                                                   String vendorKey, String csrf) {
        try {
            TerminalInfo terminalInfo = new TerminalInfo();
            // The authCode parameter is stored as the access code, while guid and traceId become
            // the certify id and custom id below.
            terminalInfo.setAccessCode(authCode);
            terminalInfo.setOsVersion(getOsVersion());
            terminalInfo.setDeviceName(getDeviceModel());
            terminalInfo.setDeviceBrand(getBrandAndModel());
            String packageName = AppUtils.getPackageName(context);
            terminalInfo.setPackageName(packageName);
            terminalInfo.setAppVersion(AppUtils.getVersionName(context));
            terminalInfo.setSign(AppUtils.getSign(context));
            terminalInfo.setVendorKey(vendorKey);
            terminalInfo.setSdkVersion("9.5.0.8");
            terminalInfo.setOperatorCode(NetworkUtils.getOperatorCode(context));
            terminalInfo.setNetworkType(NetworkUtils.getNetworkType(context));
            // Only this builder adds the inner IP and csrf; the scene builder omits both, and this
            // one omits uniqueId.
            terminalInfo.setInnerIP(NetworkUtils.getInnerIp());
            terminalInfo.setCsrf(csrf);
            terminalInfo.setSceneCode(sceneCode);
            terminalInfo.setCertifyId(guid);
            terminalInfo.setCustomId(traceId);
            return JSONUtils.toJson(terminalInfo, null).toString();
        } catch (Throwable t) {
            try {
                AuthLogger.crash(t);
            } catch (Throwable throwable) {
                AuthLogger.crash(throwable);
            }
        }
        return null;
    }

    /**
     * 获取操作系统版本
     */
    public static String getOsVersion() {
        try {
            // Null is returned only if reading the release string throws.
            return android.os.Build.VERSION.RELEASE;
        } catch (Throwable t) {
            try {
                AuthLogger.crash(t);
            } catch (Throwable throwable) {
                AuthLogger.crash(throwable);
            }
        }
        return null;
    }

    /**
     * 获取上报手机型号
     */
    public static String getDeviceModel() {
        try {
            // Caps the model at 20 characters: a 25-character model keeps its first 20, and one of
            // 20 or fewer is returned as is. A null MODEL would throw here and come back as null
            // through the catch.
            if (Build.MODEL.length() > 20) {
                return Build.MODEL.substring(0, 20);
            }
            return Build.MODEL;
        } catch (Throwable t) {
            try {
                AuthLogger.crash(t);
            } catch (Throwable throwable) {
                AuthLogger.crash(throwable);
            }
        }
        return null;
    }


}
