/*
 * Sits in the network interceptor chain and can answer a request with mock data instead of sending
 * it. intercept may first add a header to the request, then tries three mocks in order: a per-API
 * mock from GlobalFlags.getMockApiMap, one global mock chosen by mock id or remote URL, and a mock
 * for detail requests that carry mockId. The first mock that yields data builds a 200 response
 * through the callback and returns null without calling chain.proceed. Otherwise it copies the
 * device and user IDs seen in the request headers into GlobalFlags and passes the possibly rebuilt
 * request on. Every switch is read from GlobalFlags on each call, so settings changed elsewhere
 * apply to the next request.
 */
package com.tmall.wireless.disguiser.interceptors;

import android.content.Context;
import android.text.TextUtils;

import anet.channel.bytes.ByteArray;
import anet.channel.request.Request;
import anet.channel.util.StringUtils;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.interceptor.Callback;
import anetwork.channel.interceptor.Interceptor;

import com.alibaba.fastjson.JSONObject;
import com.tmall.wireless.disguiser.main.DGDataManager;
import com.tmall.wireless.disguiser.main.GlobalFlags;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Mock 类接口
 */
public class ProxyInterceptor extends BaseInterceptor {

    public ProxyInterceptor(Context context) {
        super(context);
    }

    @Override
    public Future intercept(Interceptor.Chain chain) {
        Request req = chain.request();
        Callback callback = chain.callback();
        String reqUrl = req.getUrlString();
        String path = req.getUrl().getPath();
        // Detail mocking needs both the detail API in the path and "mockId" anywhere in the URL,
        // query string included.
        boolean isMockDetail = false;
        if (path.contains("mtop.taobao.detail.getdetail") && reqUrl.contains("mockId")) {
            isMockDetail = true;
        }

        // Both flags are taken before any header is learned below, so they describe the state as
        // this request arrived; "unknown", and "" or "0", mean not yet set.
        boolean isSetDeviceId = !GlobalFlags.getDeviceId().equals("unknown");
        boolean isSetUserId = !GlobalFlags.getUserId().equals("") && !GlobalFlags.getUserId().equals("0");

        //全局头部Mock
        if (path.contains(GlobalFlags.getNeedMockApi()) && StringUtils.isNotBlank(GlobalFlags.getNeedHeader())) {
            // The header goes on a rebuilt copy, and req now refers to that copy, which is what
            // chain.proceed sends at the end; an empty needMockApi matches every path, since
            // contains("") is true.
            req = chain.request().newBuilder().addHeader("EagleEye-UserData", GlobalFlags.getNeedHeader()).build();
        }

        if (!GlobalFlags.getMockApiMap().isEmpty()) {
            boolean isParamFilter = false;
            String key = "";

            // Plain requests are keyed by their full path, mtop requests by the third piece of the
            // path split on "/"; for "/gw/mtop.a.b/1.0/" the pieces are "", "gw", "mtop.a.b",
            // "1.0", so the key is "mtop.a.b".
            if (!isMtopRequest(req)) {
                key = req.getUrl().getPath();
            } else {
                String dataStr = req.getUrl().getPath();
                String[] datas = dataStr.split("\\/");
                key = datas[2];
            }


            //数据过滤
            if (GlobalFlags.getMockApiMap().containsKey(key)) {
                // The entry's paramFilter is matched against the body for POST and against the
                // whole URL for GET, and is skipped for other methods; an empty POST body also
                // passes.
                if (req.getMethod().equals("POST")) {
                    String bodyStr = new String(req.getBodyBytes());

                    if (StringUtils.isNotBlank(bodyStr)) {
                        isParamFilter = isInParamFilter(bodyStr, GlobalFlags.getMockApiMap().get(key).getString("paramFilter"));
                    } else {
                        isParamFilter = true;
                    }

                } else if (req.getMethod().equals("GET")) {
                    isParamFilter = isInParamFilter(reqUrl, GlobalFlags.getMockApiMap().get(key).getString("paramFilter"));
                } else {
                    isParamFilter = true;
                }


                if(isParamFilter){
                    //数据mock
                    String mockData = StringUtils.isNotBlank(GlobalFlags.getMockApiMap().get(key).getString("remoteUrl")) ? DGDataManager.getData(GlobalFlags.getMockApiMap().get(key).getString("remoteUrl")) : DGDataManager.getRealtimeMockdata(GlobalFlags.getMockApiMap().get(key).getString("mockId"));
                    byte[] data = mockData.getBytes(Charset.forName("utf-8"));

                    Map<String, List<String>> responseHeader = new HashMap<>();
                    // The null key holds the status line, following the HttpURLConnection
                    // header-map convention.
                    responseHeader.put(null, Arrays.asList("200 OK"));

                    callback.onResponseCode(HttpURLConnection.HTTP_OK, responseHeader);
                    // The whole body is delivered in one chunk, at offset 0, with the total size
                    // equal to its length.
                    callback.onDataReceiveSize(0, data.length, ByteArray.wrap(data));
                    DefaultFinishEvent finishEvent = new DefaultFinishEvent(HttpURLConnection.HTTP_OK);

                    callback.onFinish(finishEvent);
                    // Returning null ends handling here, so the request never reaches later
                    // interceptors or the network.
                    return null;
                }
            }

        }


        boolean isMock = false;
        // The global mock needs a mock id or a remote URL, plus a non-blank needMockApi that the
        // path contains.
        if (StringUtils.isNotBlank(GlobalFlags.getMockId()) || StringUtils.isNotBlank(GlobalFlags.getRemoteUrl())) {
            if(StringUtils.isNotBlank(GlobalFlags.getNeedMockApi()) && path.contains(GlobalFlags.getNeedMockApi())){
                isMock = true;
            }
        }

        if (isMock) {
            String mockData = "";
            if (StringUtils.isNotBlank(GlobalFlags.getMockId())) {
                mockData = DGDataManager.getRealtimeMockdata(GlobalFlags.getMockId());
            }

            // When both are set, the remote URL result overwrites the mock id result.
            if (StringUtils.isNotBlank(GlobalFlags.getRemoteUrl())) {
                mockData = DGDataManager.getData(GlobalFlags.getRemoteUrl());
            }
            byte[] data = mockData.getBytes(Charset.forName("utf-8"));

            Map<String, List<String>> responseHeader = new HashMap<>();
            responseHeader.put(null, Arrays.asList("200 OK"));

            callback.onResponseCode(HttpURLConnection.HTTP_OK, responseHeader);
            callback.onDataReceiveSize(0, data.length, ByteArray.wrap(data));
            DefaultFinishEvent finishEvent = new DefaultFinishEvent(HttpURLConnection.HTTP_OK);

            callback.onFinish(finishEvent);

            return null;
        } else {

            // The device id is learned from the URL-decoded x-utdid header only while it is still
            // "unknown".
            if (!isSetDeviceId && req.getHeaders().containsKey("x-utdid")) {
                GlobalFlags.setDeviceId(URLDecoder.decode(req.getHeaders().get("x-utdid")));

            }

            // The user id is taken from x-uid when none was set, or when the header differs from
            // the stored value.
            if (!isSetUserId || req.getHeaders().containsKey("x-uid") && !GlobalFlags.getUserId().equals(req.getHeaders().get("x-uid"))) {
                if (req.getHeaders().containsKey("x-uid")) {
                    GlobalFlags.setUserId(req.getHeaders().get("x-uid"));
                }
            }

            if (isMockDetail) {
                // Fetches a response from a remote mock service using this request's query string,
                // the part after the first "?"; an empty result falls through to the real request.
                String testMockData = DGDataManager.getData("https://detailcenter.example/fastmock/api/openAPI/getMockResponse.do?" + req.getUrlString().split("[?]")[1]);
                if (!TextUtils.isEmpty(testMockData)) {
                    byte[] data = testMockData.getBytes(Charset.forName("utf-8"));
                    Map<String, List<String>> responseHeader = new HashMap<>();
                    responseHeader.put(null, Arrays.asList("200 OK"));
                    callback.onResponseCode(HttpURLConnection.HTTP_OK, responseHeader);
                    callback.onDataReceiveSize(0, data.length, ByteArray.wrap(data));
                    DefaultFinishEvent finishEvent = new DefaultFinishEvent(HttpURLConnection.HTTP_OK);
                    callback.onFinish(finishEvent);
                    return null;
                }
            }

        }

        // Reached only when no mock answered; req may carry the added header.
        return chain.proceed(req, callback);
    }

    /**
     * Passes when every "&"-separated fragment of paramFilterStr is a substring of current, and a
     * blank filter passes. With filter "a=1&b=2", "x?a=1&b=2&c=3" passes and "x?a=1" fails at
     * "b=2". Matching is plain substring, so "a=1" also matches "a=10".
     */
    boolean isInParamFilter(String current, String paramFilterStr) {
        boolean isPassFilter = true;

        if (StringUtils.isNotBlank(paramFilterStr)) {
            String[] paramFilters = paramFilterStr.split("&");
            for (String pf : paramFilters) {
                if (current.contains(pf)) {
                    isPassFilter = true;
                } else {
                    isPassFilter = false;
                    break;
                }
            }
        } else {
            isPassFilter = true;
        }

        return isPassFilter;
    }
}
