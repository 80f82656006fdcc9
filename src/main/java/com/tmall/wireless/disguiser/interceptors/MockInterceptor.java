/*
 * Each request is checked for a stored mock, found by URL and path, and for global fuzz and fuzz
 * of its path. A mock without global fuzz is answered by calling the chain's callback directly,
 * and intercept returns null because nothing goes to the network. The fuzz cases proceed with a
 * FuzzCallback, and everything else passes through.
 */
package com.tmall.wireless.disguiser.interceptors;

import android.content.Context;
import android.text.TextUtils;

import anet.channel.bytes.ByteArray;
import anet.channel.request.Request;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.interceptor.Callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tmall.wireless.disguiser.callback.FuzzCallback;
import com.tmall.wireless.disguiser.main.DGDataManager;
import com.tmall.wireless.disguiser.util.FileUtil;
import com.tmall.wireless.disguiser.util.TMDisguiserMockUtil;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Local mocks: a request matching a selected mock configuration is answered from it without the
 * network (its body from the server's current data, or the next fuzz step while the API is fuzzed).
 * Under global fuzz, or API fuzz without a mock, the real response is replaced by fuzz data.
 */
public class MockInterceptor extends BaseInterceptor {
    private static final Charset UTF8 = Charset.forName("utf-8");

    public MockInterceptor(Context context) {
        super(context);
    }

    @Override
    public Future intercept(Chain chain) {
        Request request = chain.request();
        String path = request.getUrl().getPath();
        boolean isGlobalFuzz = TMDisguiserMockUtil.isGlobalFuzz(mContext);
        boolean isApiFuzz = TMDisguiserMockUtil.isFuzzed(mContext, path);
        String mockData = TMDisguiserMockUtil.getOriginData(mContext, request.getUrlString(), path);

        // Global fuzz wins over a mock: the request goes out and the real response is fuzzed.
        if (!TextUtils.isEmpty(mockData) && !isGlobalFuzz) {
            answer(chain.callback(), mockData, isApiFuzz);
            return null;
        }
        if (isGlobalFuzz || isApiFuzz) {
            return chain.proceed(request, new FuzzCallback(chain));
        }
        return chain.proceed(request, chain.callback());
    }

    private void answer(Callback callback, String mockData, boolean isApiFuzz) {
        String mockBody = TMDisguiserMockUtil.getMockData(mockData, "mock_body");
        String status = TMDisguiserMockUtil.getMockData(mockData, "response_status");
        String header = TMDisguiserMockUtil.getMockData(mockData, "response_header");
        String mockId = TMDisguiserMockUtil.getMockData(mockData, "id");
        // No status means 200; a status that is not a number throws NumberFormatException out of
        // intercept.
        int code = TextUtils.isEmpty(status) ? 200 : Integer.parseInt(status);

        Map<String, List<String>> headers = new HashMap<>();
        if (!TextUtils.isEmpty(header)) {
            // Each header value becomes a one-item list of its string form: {"x-a":1} gives x-a →
            // ["1"].
            JSONObject headerJson = JSON.parseObject(header);
            for (Map.Entry<String, Object> entry : headerJson.entrySet()) {
                headers.put(entry.getKey(), Collections.singletonList(String.valueOf(entry.getValue())));
            }
        }

        String body = mockBody == null ? "" : mockBody;
        // While the API is fuzzed, the step stored for this mock id picks the fuzz data: serving
        // step 3 stores 4. Empty data or "step is end" ends fuzzing for the mock's API, and the
        // plain mock body is served instead.
        if (isApiFuzz) {
            int step = TMDisguiserMockUtil.getNextFuzzStep(mContext, mockId);
            String fuzzData = DGDataManager.getFuzzResultByIdAndStep(mockId, step);
            if (TextUtils.isEmpty(fuzzData) || fuzzData.contains("step is end")) {
                TMDisguiserMockUtil.removeFuzzID(mContext, mockId, TMDisguiserMockUtil.getMockData(mockData, "api"));
            } else {
                FileUtil.saveFuzzData(fuzzData);
                body = fuzzData;
                TMDisguiserMockUtil.setNextFuzzStep(mContext, mockId, step + 1);
            }
        } else {
            // Without fuzz, current data from the server replaces the stored body whenever there
            // is any.
            String realTimeData = DGDataManager.getRealtimeMockdata(mockId);
            if (!TextUtils.isEmpty(realTimeData)) {
                body = realTimeData;
            }
        }

        byte[] bytes = body.getBytes(UTF8);
        // The order follows a network answer: code and headers first, then the whole body in one
        // chunk, then finish with the same code.
        callback.onResponseCode(code, headers);
        callback.onDataReceiveSize(1, bytes.length, ByteArray.wrap(bytes));
        callback.onFinish(new DefaultFinishEvent(code));
    }
}
