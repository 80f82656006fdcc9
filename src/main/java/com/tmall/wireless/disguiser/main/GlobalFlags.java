/*
 * Process-wide switches and identifiers held in static fields, read and written by
 * ProxyInterceptor and DsActionProvider. The scalar fields are volatile, so a value set on one
 * thread is seen by the next read on another. The collection getters return the stored collection
 * itself, and the setters replace the reference. Defaults carry meaning: deviceId "unknown" and
 * userId "" both mean not yet learned.
 */
package com.tmall.wireless.disguiser.main;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class GlobalFlags {
    private static volatile String currentCaseId;
    public static AtomicInteger atomicInteger = new AtomicInteger(1);
    private static volatile boolean atsReplaySwitch = true;
    /**
     * Kept as a string starting at "false" rather than as a boolean.
     */
    private static volatile String enableResourceUpload = "false";
    private static volatile String atsTaskId = "";
    private static volatile String deviceId = "unknown";

    public static boolean isNeedUpload() {
        return needUpload;
    }

    public static void setNeedUpload(boolean needUpload) {
        GlobalFlags.needUpload = needUpload;
    }

    //设置请求头属性
    private static volatile String needHeader = "";

    /**
     * Falls back to "1" when the case id is null or empty.
     */
    public static String getCurrentCaseId() {
        if (!TextUtils.isEmpty(currentCaseId)) {
            return currentCaseId;
        }
        return "1";
    }

    /**
     * Starts as null; ProxyInterceptor tests it with StringUtils.isNotBlank.
     */
    private static volatile String mockId;

    /**
     * Hands out 1, 2, 3 and so on, unique across threads; after Integer.MAX_VALUE it wraps to
     * Integer.MIN_VALUE.
     */
    public static int getReqId() {
        return atomicInteger.getAndIncrement();
    }

    public static Set<String> getMockUrlSet() {
        return mockUrlSet;
    }

    private static Set<String> mockUrlSet = new HashSet<>();

    private static Map<String, List<String>> mockListMap = new HashMap<>();

    /**
     * Maps an API key (the request path, or the mtop API name) to an entry whose paramFilter,
     * remoteUrl and mockId fields ProxyInterceptor reads; a non-empty map switches the per-API
     * mock on.
     */
    private static volatile Map<String, JSONObject> mockApiMap = new HashMap<>();

    public static Map<String, List<String>> getMockListMap() {
        return mockListMap;
    }

    public static void setMockListMap(Map<String, List<String>> mockListMap) {
        GlobalFlags.mockListMap = mockListMap;
    }

    public static void setMockUrlSet(Set<String> mockUrlSet) {
        GlobalFlags.mockUrlSet = mockUrlSet;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setCurrentCaseId(String currentCaseId) {
        GlobalFlags.currentCaseId = currentCaseId;
    }

    public static Map<String, JSONObject> getMockApiMap() {
        return mockApiMap;
    }

    /**
     * Replaces the whole map at once; the volatile reference makes the new map visible to the next
     * request.
     */
    public static void setMockApiMap(Map<String, JSONObject> mockApiMap) {
        GlobalFlags.mockApiMap = mockApiMap;
    }

    public static void setDeviceId(String deviceId) {
        GlobalFlags.deviceId = deviceId;
    }

    public static boolean getAtsReplaySwitch() {
        return atsReplaySwitch;
    }

    public static void setAtsReplaySwitch(boolean atsReplaySwitch) {
        GlobalFlags.atsReplaySwitch = atsReplaySwitch;
    }

    public static void setEnableResourceUpload(String enableResourceUpload) {
        GlobalFlags.enableResourceUpload = enableResourceUpload;
    }

    public static String getEnableResourceUpload() {
        return enableResourceUpload;
    }

    public static String getAtsTaskId() {
        return atsTaskId;
    }

    public static void setAtsTaskId(String atsTaskId) {
        GlobalFlags.atsTaskId = atsTaskId;
    }

    //用户 ID
    private static volatile String userId = "";
    /**
     * When non-blank it overrides mockId in ProxyInterceptor's global mock.
     */
    private static volatile String remoteUrl = "";

    //是否上传数据的开关
    private static volatile boolean needUpload = true;

    public static String getNeedHeader() {
        return needHeader;
    }

    public static void setNeedHeader(String needHeader) {
        GlobalFlags.needHeader = needHeader;
    }

    //针对哪些接口进行属性的添加
    private static volatile String needMockApi = "";

    /**
     * An empty value makes ProxyInterceptor add needHeader to every path, but turns the global
     * mock off, since that mock needs a non-blank value.
     */
    public static String getNeedMockApi() {
        return needMockApi;
    }

    public static void setNeedMockApi(String needMockApi) {
        GlobalFlags.needMockApi = needMockApi;
    }

    public static String getMockId() {
        return mockId;
    }

    public static void setMockId(String mockId) {
        GlobalFlags.mockId = mockId;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        GlobalFlags.userId = userId;
    }

    public static String getRemoteUrl() {
        return remoteUrl;
    }

    public static void setRemoteUrl(String remoteUrl) {
        GlobalFlags.remoteUrl = remoteUrl;
    }

}
