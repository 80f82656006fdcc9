package com.tmall.wireless.disguiser.interceptors;

import android.app.Application;
import android.text.TextUtils;

import anet.channel.request.Request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tmall.wireless.disguiser.callback.ATSCallback;
import com.tmall.wireless.disguiser.main.GlobalFlags;
import com.tmall.wireless.disguiser.util.TMDisguiserMockUtil;

import java.util.concurrent.Future;

/**
 * Replay: while both replay switches are on, mtop responses go to the replay server, whose answer
 * (ATSCallback) may replace them. The observer name is the ATS task the records belong to.
 */
public class ATSInterceptor extends BaseInterceptor {

    public ATSInterceptor(Application application, String observerName) {
        super(application);
        if (!TextUtils.isEmpty(observerName)) {
            GlobalFlags.setAtsTaskId(observerName);
        }
    }

    @Override
    public Future intercept(Chain chain) {
        Request request = chain.request();
        if (!TMDisguiserMockUtil.getAtsReplaySwitch(mContext) || !GlobalFlags.getAtsReplaySwitch()
                || !isMtopRequest(request)) {
            return chain.proceed(request, chain.callback());
        }
        JSONObject json = new JSONObject();
        json.put("url", request.getUrlString());
        json.put("method", request.getMethod());
        json.put("request_header", JSON.toJSONString(request.getHeaders()));
        json.put("device_id", GlobalFlags.getDeviceId());
        return chain.proceed(request, new ATSCallback(chain, json, mContext));
    }
}
