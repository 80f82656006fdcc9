/*
 * Wraps a network Callback to record a response into a caller-supplied JSON object, and passes
 * every event on unchanged to the wrapped callback. onResponseCode stores the headers, the status
 * code and a type label taken from the content type. onDataReceiveSize collects each chunk's
 * bytes. onFinish turns those bytes into a body, a size and an elapsed time, then decides whether
 * to upload the JSON. The jsonData instance passed in is changed in place.
 */
package com.tmall.wireless.disguiser.callback;

import anet.channel.bytes.ByteArray;
import anet.channel.util.StringUtils;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.interceptor.Callback;

import com.alibaba.fastjson.JSONObject;
import com.tmall.wireless.disguiser.main.DGDataManager;
import com.tmall.wireless.disguiser.main.GlobalFlags;
import com.tmall.wireless.disguiser.util.TMDisguiserUtil;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

public class ResourceCallback implements Callback {

    /**
     * Downstream callback; each method forwards to it only after recording its own data.
     */
    private Callback callback;

    private JSONObject jsonData;

    private StringBuilder responseBody = new StringBuilder();

    private ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();

    /**
     * Request start time in milliseconds supplied by the caller; onFinish subtracts it from the
     * current time.
     */
    private long time;

    public ResourceCallback(Callback callback, JSONObject jsonData, long startTime) {
        this.callback = callback;
        this.jsonData = jsonData;
        this.time = startTime;
    }

    @Override
    public void onResponseCode(int i, Map<String, List<String>> map) {
        jsonData.put("responseHeader", TMDisguiserUtil.parseToJson(map));
        // Only the first value of the header is checked, under both lowercase and capitalised
        // keys. The three checks run in order and each overwrites requestType, so a later match
        // wins; a header of "text/plain; charset=utf-8" yields "html".
        if ((map != null && map.get("content-type") != null && map.get("content-type").get(0).contains("application/json"))
                || (map != null && map.get("Content-Type") != null &&  map.get("Content-Type").get(0).contains("application/json"))
        ) {
            jsonData.put("requestType", "json");
        }

        if ((map != null && map.get("content-type") != null &&  (map.get("content-type").get(0).contains("text/html") || map.get("content-type").get(0).contains("text/plain")))
                || (map != null && map.get("Content-Type") != null &&  (map.get("Content-Type").get(0).contains("text/html") || map.get("Content-Type").get(0).contains("text/plain")))) {
            jsonData.put("requestType", "html");
        }

        if ((map != null && map.get("content-type") != null &&  map.get("content-type").get(0).contains("application/javascript"))
                || (map != null && map.get("Content-Type") != null &&  map.get("Content-Type").get(0).contains("application/javascript"))) {
            jsonData.put("requestType", "js");
        }
        jsonData.put("responseCode", i);
        callback.onResponseCode(i, map);
    }

    @Override
    public void onDataReceiveSize(int index, int total, ByteArray data) {

        // Copies only the getDataLength() valid bytes, not the whole backing buffer; null or empty
        // chunks are skipped but still forwarded.
        if (data != null && data.getDataLength() > 0) {
            byte[] srcData = new byte[data.getDataLength()];
            System.arraycopy(data.getBuffer(), 0, srcData, 0, srcData.length);
            responseBytes.write(srcData, 0, srcData.length);
        }

        callback.onDataReceiveSize(index, total, data);
    }

    @Override
    public void onFinish(DefaultFinishEvent defaultFinishEvent) {
        // Decodes all collected bytes with the platform default charset. responseSize is the byte
        // count, so 2048 bytes give "2048B".
        responseBody.append(new String(responseBytes.toByteArray()));
        jsonData.put("responseSize", responseBytes.size() + "B");
        jsonData.put("responseTime", System.currentTimeMillis() - time + "ms");

        // A body of 112000 characters or more is stored as an empty string.
        if (responseBody.length() < 112 * 1000) {
            jsonData.put("responseBody", responseBody.toString());
        } else {
            jsonData.put("responseBody","");
        }

        // With a non-blank ATS task id the body is always blanked and the record uploaded.
        // Otherwise it is uploaded only when onResponseCode set a requestType, which happens only
        // for json, html or js content.
        if (StringUtils.isNotBlank(GlobalFlags.getAtsTaskId())) {
            jsonData.put("responseBody", "");
            DGDataManager.uploadDataV1(jsonData.toJSONString());
        } else if (jsonData.getString("requestType") != null && !jsonData.getString("requestType").equals("null")) {
            DGDataManager.uploadDataV1(jsonData.toJSONString());
        }
        // Empties both buffers, then forwards the finish event last.
        responseBody.setLength(0);
        responseBytes.reset();
        callback.onFinish(defaultFinishEvent);
    }
}
