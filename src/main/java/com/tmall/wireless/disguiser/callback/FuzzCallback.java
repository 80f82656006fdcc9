/*
 * Buffers the real response body, then asks DGDataManager for fuzz data built from it. That data
 * is saved with FileUtil and sent downstream as one chunk before finishing. The status and headers
 * pass through unchanged, while the real body chunks never reach the client.
 */
package com.tmall.wireless.disguiser.callback;

import anet.channel.bytes.ByteArray;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.interceptor.Callback;
import anetwork.channel.interceptor.Interceptor;

import com.tmall.wireless.disguiser.main.DGDataManager;
import com.tmall.wireless.disguiser.util.ByteUtil;
import com.tmall.wireless.disguiser.util.FileUtil;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Replaces the response body with fuzz data and saves that data.
 *
 */
public class FuzzCallback implements Callback {
    String TAG = "TMDisguiser_" + this.getClass().getSimpleName();
    private Interceptor.Chain chain;

    byte[] responseBody = new byte[0];

    public FuzzCallback(Interceptor.Chain chain) {
        this.chain = chain;
    }

    @Override
    public void onResponseCode(int i, Map<String, List<String>> map) {
        chain.callback().onResponseCode(i, map);
    }

    @Override
    public void onDataReceiveSize(int index, int total, ByteArray data) {

        // The copy trims each buffer to its valid length before it is appended.
        responseBody = ByteUtil.byteMerger(responseBody, Arrays.copyOf(data.getBuffer(), data.getDataLength()));
    }

    @Override
    public void onFinish(DefaultFinishEvent defaultFinishEvent) {

        // The whole buffered body, decoded with the default charset, is passed along with the
        // fixed first argument "10".
        String fuzzData = DGDataManager.getFuzzResult("10", new String(responseBody));

        String message = "fuzzData is: " + chain.request().getUrl().getPath() + ": " + fuzzData;

        FileUtil.saveFuzzData(fuzzData);

        byte[] body = fuzzData.getBytes(Charset.forName("utf-8"));

        // The fuzz body replaces the original and is sent as a single chunk at index 0, before the
        // finish event.
        chain.callback().onDataReceiveSize(0, body.length, ByteArray.wrap(body));

        chain.callback().onFinish(defaultFinishEvent);
    }
}
