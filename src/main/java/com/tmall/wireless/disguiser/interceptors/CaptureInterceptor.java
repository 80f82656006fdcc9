/*
 * When upload is on, each request is written as JSON (URL, API name, method, UTF-8 body, headers
 * and the global device, user, request, case and ATS task ids), and the callback is wrapped to
 * record the response with the start time. When upload is off, or for a non-mtop request that
 * nothing asked for, the chain's own callback passes through untouched.
 */
package com.tmall.wireless.disguiser.interceptors;

import android.content.Context;

import anet.channel.request.Request;
import anet.channel.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tmall.wireless.disguiser.callback.CaptureCallback;
import com.tmall.wireless.disguiser.callback.ResourceCallback;
import com.tmall.wireless.disguiser.main.GlobalFlags;

import java.nio.charset.Charset;
import java.util.concurrent.Future;

/**
 * While upload is on, records each request for the server: mtop requests through CaptureCallback
 * (which may also take the server's mock), other requests through ResourceCallback when resource
 * upload or an ATS task asks for them.
 */
public class CaptureInterceptor extends BaseInterceptor {

    public CaptureInterceptor(Context context) {
        super(context);
    }

    @Override
    public Future intercept(Chain chain) {
        Request request = chain.request();
        if (!GlobalFlags.isNeedUpload()) {
            return chain.proceed(request, chain.callback());
        }
        // Taken before the request proceeds, so the callbacks can measure time from this point.
        long now = System.currentTimeMillis();
        boolean isMtop = isMtopRequest(request);
        JSONObject json = new JSONObject();
        json.put("url", request.getUrlString());
        json.put("api", apiOf(request));
        json.put("method", request.getMethod());
        byte[] body = request.getBodyBytes();
        // An absent or empty body leaves out requestBody rather than storing an empty string.
        if (body != null && body.length > 0) {
            json.put("requestBody", new String(body, Charset.forName("utf-8")));
        }
        json.put("requestHeader", JSON.toJSONString(request.getHeaders()));
        json.put("deviceId", GlobalFlags.getDeviceId());
        json.put("userId", GlobalFlags.getUserId());
        json.put("reqId", GlobalFlags.getReqId());
        json.put("caseId", GlobalFlags.getCurrentCaseId());
        json.put("atsTaskId", GlobalFlags.getAtsTaskId());
        if (isMtop) {
            return chain.proceed(request, new CaptureCallback(chain, json, true, now));
        }
        // Resource upload is a string flag and must be exactly "true"; a non-blank ATS task id
        // alone also turns recording on.
        if ("true".equals(GlobalFlags.getEnableResourceUpload()) || StringUtils.isNotBlank(GlobalFlags.getAtsTaskId())) {
            return chain.proceed(request, new ResourceCallback(chain.callback(), json, now));
        }
        return chain.proceed(request, chain.callback());
    }
}
