/*
 * Wraps the network callback for one request during replay. It records the real response headers
 * in the JSON record and buffers every body chunk instead of forwarding it. On finish it sends the
 * record to the replay service, then forwards either the body the service returns or the original
 * bytes. Downstream sees the whole body as one chunk just before onFinish. A 500 reply turns off
 * the replay switch in memory, and a 505 reply also turns it off through TMDisguiserMockUtil.
 */
package com.tmall.wireless.disguiser.callback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import anet.channel.bytes.ByteArray;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.interceptor.Callback;
import anetwork.channel.interceptor.Interceptor;

import com.alibaba.fastjson.JSONObject;
import com.tmall.wireless.disguiser.main.DGDataManager;
import com.tmall.wireless.disguiser.main.GlobalFlags;
import com.tmall.wireless.disguiser.main.bean.ATSReply;
import com.tmall.wireless.disguiser.util.ByteUtil;
import com.tmall.wireless.disguiser.util.TMDisguiserMockUtil;
import com.tmall.wireless.disguiser.util.TMDisguiserUtil;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This code is used to replay recording data from ATS, Disguiser is the client
 *
 */
public class ATSCallback implements Callback {
    String TAG = "TMDisguiser_" + this.getClass().getSimpleName();
    private Context mContext;
    private JSONObject jsonData;
    private Interceptor.Chain chain;

    /**
     * Grows by one copy for each chunk; because it starts empty, a response with no body uploads
     * and forwards an empty string.
     */
    byte[] responseBody = new byte[0];

    public ATSCallback(Interceptor.Chain chain, JSONObject jsonData, Context mContext) {
        this.chain = chain;
        this.jsonData = jsonData;
        this.mContext = mContext;
    }

    @Override
    public void onResponseCode(int i, Map<String, List<String>> map) {
        // Headers are recorded first, then the code and map are passed on unchanged.
        jsonData.put("response_header", TMDisguiserUtil.parseToJson(map));
        chain.callback().onResponseCode(i, map);
    }

    @Override
    public void onDataReceiveSize(int index, int total, ByteArray data) {

        // Only the first getDataLength bytes of the buffer hold data, so the copy trims the rest
        // before merging.
        responseBody = ByteUtil.byteMerger(responseBody, Arrays.copyOf(data.getBuffer(), data.getDataLength()));
    }

    @Override
    public void onFinish(DefaultFinishEvent defaultFinishEvent) {

        Log.e(TAG, "responseBody: " + responseBody.length + ":" + new String(responseBody));
        // new String decodes with the platform default charset, while a replacement body from the
        // service is encoded as UTF-8 below.
        jsonData.put("response_body", new String(responseBody));
        // This is called inside onFinish, and the status of its reply decides which body is
        // forwarded.
        ATSReply atsReply = DGDataManager.uploadReplayData(jsonData.toJSONString());

        switch (atsReply.getStatus()) {
        case 200: {
            // If the reply has no data, or an empty response_body, the original bytes pass through
            // unchanged.
            if (atsReply.getData() == null) {
                chain.callback().onDataReceiveSize(0, responseBody.length, ByteArray.wrap(responseBody));
                break;
            }
            String response_body = atsReply.getData().getString("response_body");

            if (TextUtils.isEmpty(response_body)) {
                chain.callback().onDataReceiveSize(0, responseBody.length, ByteArray.wrap(responseBody));
                break;
            }

            // Turns each &quot; entity back into a double quote before the body is encoded.
            response_body = response_body.replaceAll("&quot;", "\"");

            byte[] body = response_body.getBytes(Charset.forName("utf-8"));

            chain.callback().onDataReceiveSize(0, body.length, ByteArray.wrap(body));

        }
            break;
        // Replay is switched off only in GlobalFlags; the original body is still forwarded.
        case 500:
            //server error
            GlobalFlags.setAtsReplaySwitch(false);
            chain.callback().onDataReceiveSize(0, responseBody.length, ByteArray.wrap(responseBody));

            break;
        case 505:
            // Unlike 500, 505 also switches replay off through TMDisguiserMockUtil with the
            // context, on top of GlobalFlags.
            TMDisguiserMockUtil.setAtsReplaySwitch(mContext, false);
            GlobalFlags.setAtsReplaySwitch(false);
            chain.callback().onDataReceiveSize(0, responseBody.length, ByteArray.wrap(responseBody));

            break;

        default:
            chain.callback().onDataReceiveSize(0, responseBody.length, ByteArray.wrap(responseBody));

            break;

        }

        // Every branch sends exactly one data chunk before this, so data always reaches the client
        // before finish.
        chain.callback().onFinish(defaultFinishEvent);
    }
}
