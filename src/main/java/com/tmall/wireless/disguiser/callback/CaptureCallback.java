/*
 * Sits between the network layer and the real callback for one captured request. onResponseCode
 * checks the request against the mock list from GlobalFlags and may fetch mock data synchronously,
 * replacing the status code and headers. onDataReceiveSize copies every chunk and forwards it only
 * when there is no mock body. onFinish stores timing, size and body in jsonData, then either
 * uploads the captured record or sends the mock body downstream. The later two calls read the
 * mockJsonData set in onResponseCode, so they depend on it running first.
 */
package com.tmall.wireless.disguiser.callback;

import android.net.Uri;
import android.text.TextUtils;

import anet.channel.bytes.ByteArray;
import anet.channel.util.StringUtils;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.interceptor.Callback;
import anetwork.channel.interceptor.Interceptor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tmall.wireless.disguiser.main.DGDataManager;
import com.tmall.wireless.disguiser.main.GlobalFlags;
import com.tmall.wireless.disguiser.util.TMDisguiserUtil;
import com.tmall.wireless.disguiser.util.URLParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class CaptureCallback implements Callback {
    String TAG = "TMDisguiser_" + this.getClass().getSimpleName();
    /**
     * True when the response had no Content-Length header; in that case onFinish gets the size by
     * gzipping the body.
     */
    private boolean isCompressed                = false;
    private Interceptor.Chain chain;
    private JSONObject        jsonData;
    private JSONObject        mockJsonData;
    private StringBuilder     responseBody      = new StringBuilder();
    private ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
    /**
     * Start time in milliseconds, set by the caller and subtracted in onFinish; the two-argument
     * constructor leaves it at 0.
     */
    private long              time;
    private boolean           isMtopRequeset;
    String                    mockdata          = "";
    /**
     * Status sent in the finish event for a mock body; it stays 200 unless the mock data supplies
     * a status.
     */
    private int               retStatus         = 200;
    private int               mockDelayTime     = 0;

    public CaptureCallback(Interceptor.Chain chain, JSONObject jsonData) {
        this.chain = chain;
        this.jsonData = jsonData;
    }

    public CaptureCallback(Interceptor.Chain chain, JSONObject jsonData, boolean isMtopRequeset, long time) {
        this.chain = chain;
        this.jsonData = jsonData;
        this.time = time;
        this.isMtopRequeset = isMtopRequeset;
    }

    /**
     * Returns true when every &-separated piece of the decoded mockParam appears, re-encoded,
     * inside the request text; a blank request always matches. Example: mockParam a%3D1%26b%3D2
     * decodes to a=1&b=2, so the request must contain both a%3D1 and b%3D2.
     */
    public boolean isFilterParam(String resquest, String mockParam) {

        boolean res = true;

        if (StringUtils.isNotBlank(resquest)) {
            String[] mockParamArray = Uri.decode(mockParam).split("&");
            for (String mocParam : mockParamArray) {

                if (!resquest.contains(Uri.encode(mocParam))) {
                    res = false;
                    break;
                }
            }
        }

        return res;
    }

    @Override
    public void onResponseCode(int i, final Map<String, List<String>> map) {

        // When Content-Length is present, the size comes straight from the header: a value of 512
        // is stored as "512B".
        if (map.containsKey("Content-Length")) {
            isCompressed = false;
            jsonData.put("responseSize", map.get("Content-Length").get(0) + "B");
        } else {
            isCompressed = true;
        }

        GlobalFlags.getMockUrlSet();
        Map<String, List<String>> mockListMap = GlobalFlags.getMockListMap();
        // An empty mock list or an empty entry mocks the api unconditionally
        boolean isMock = true;
        int code = i;

        // Only apis listed in the mock map are checked; all others keep the real code and headers.
        if (mockListMap != null && mockListMap.containsKey(jsonData.getString("api"))) {
            try {
                String url = jsonData.getString("url");
                String request = "";
                String api = jsonData.getString("api");

                // For GET the data parameter comes from the URL query; for other methods the
                // request body is parsed as if it were a query string.
                if ("GET".equals(jsonData.getString("method"))) {
                    request = URLParser.getUrlParams(url).get("data").toString();
                } else {
                    request =
                        URLParser.getUrlParams(jsonData.getString("url") + "?" + jsonData.getString("requestBody"))
                            .get("data");
                }

                // Each entry is a set of key=value pairs, and the first entry whose values all
                // match the request wins; an empty entry matches at once.
                for (String mockParam : mockListMap.get(jsonData.getString("api"))) {

                    if (TextUtils.isEmpty(mockParam)) {
                        isMock = true;
                        break;
                    }

                    boolean isFilterParams = true;
                    int entryDelayTime = 0;
                    for (String param : mockParam.split("&")) {

                        // If a pair has no value after '=', indexing [1] throws, and the outer
                        // catch skips mocking, so the real response goes through unchanged.
                        String paramKey = param.split("=")[0];
                        String paramValue = param.split("=")[1];

                        // mockDelayTime is a control key, not a filter: it sets this entry's delay
                        // and is left out of matching.
                        if (paramKey.equals("mockDelayTime")) {
                            entryDelayTime = Integer.valueOf(paramValue);
                            continue;
                        }

                        if (!isFilterParam(request, paramValue)) {
                            isFilterParams = false;
                            break;
                        }

                    }

                    // A failed entry sets isMock to false, but the loop goes on, and a later
                    // matching entry sets it back to true.
                    if (!isFilterParams) {
                        isMock = false;
                        continue;
                    }
                    mockDelayTime = entryDelayTime;
                    // A positive delay marks the record with ismock 2 and blocks this callback for
                    // that many seconds: a value of 3 waits 3000 ms.
                    if (mockDelayTime > 0) {
                        jsonData.put("ismock", 2);
                        jsonData.put("mockDelayTime", mockDelayTime);
                        Thread.sleep(mockDelayTime * 1000);
                    }
                    // Records which entry matched by appending it to the api name in the upload
                    // record.
                    jsonData.put("api", api + "?" + mockParam);
                    isMock = true;
                    break;
                }

                if (isMock == true) {

                    // Mock data is fetched synchronously and kept in mockJsonData for the body and
                    // finish calls.
                    mockdata = DGDataManager.syncMockData(jsonData.toJSONString());
                    mockJsonData = JSON.parseObject(mockdata);
                    String responseHeader = mockJsonData.getString("responseHeader");
                    String mockStu = mockJsonData.getString("status");
                    // A status from the mock data replaces both the code sent downstream now and
                    // the status used in the later finish event.
                    if (!TextUtils.isEmpty(mockStu)) {
                        code = Integer.parseInt(mockStu);
                        retStatus = code;
                    }
                    if (!TextUtils.isEmpty(responseHeader)) {
                        // The caller's header map is cleared and refilled in place; each mock
                        // header value becomes a one-item list.
                        map.clear();
                        JSONObject jsonObject = JSON.parseObject(responseHeader);
                        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {

                            map.put(entry.getKey(), Arrays.asList(entry.getValue().toString()));

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Headers and code are recorded after any mock replacement, so the record shows what the
        // client received.
        jsonData.put("responseHeader", TMDisguiserUtil.parseToJson(map));
        jsonData.put("responseCode", code);
        chain.callback().onResponseCode(code, map);
    }

    @Override
    public void onDataReceiveSize(final int index, final int total, ByteArray data) {

        String message = "onDataReceiveSize is invoked " + "index: " + index + " total: " + total + " buffer: " + data
            .getBuffer().length;

        // Every chunk is kept for the upload record, whether the response is mocked or not.
        if (data != null && data.getDataLength() > 0) {
            byte[] body = new byte[data.getDataLength()];
            System.arraycopy(data.getBuffer(), 0, body, 0, body.length);
            responseBytes.write(body, 0, body.length);
        }

        // With a non-empty mock body the real chunks are held back, and the mock body is sent from
        // onFinish instead.
        if (mockJsonData == null || TextUtils.isEmpty(mockJsonData.getString("mockBody"))) {
            chain.callback().onDataReceiveSize(index, total, data);
        }
    }

    @Override
    public void onFinish(final DefaultFinishEvent event) {

        long edTime = System.currentTimeMillis();
        // Example: a time of 1000 and a finish at 1250 gives "250ms".
        jsonData.put("responseTime", edTime - time + "ms");
        responseBody.append(new String(responseBytes.toByteArray(), Charset.forName("utf-8")));
        // Without Content-Length, the size recorded is the byte length of the gzipped body.
        if (isCompressed) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            GZIPOutputStream gos;
            try {
                gos = new GZIPOutputStream(os);
                gos.write(new String(responseBody).getBytes());
                gos.close();
                byte[] body = os.toByteArray();
                os.flush();
                os.close();
                jsonData.put("responseSize", body.length + "B");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        if (isMtopRequeset) {
            jsonData.put("responseBody", new String(responseBody));
        }

        jsonData.put("responseBody", new String(responseBody));
        String uploadJson = jsonData.toJSONString();

        // A real response is uploaded and then finished with the original event; a mocked one is
        // not uploaded and ends with a new finish event carrying retStatus.
        if (mockJsonData == null || StringUtils.isBlank(mockJsonData.getString("mockBody"))) {
            DGDataManager.uploadDataV1(uploadJson);
        } else {
            String mockBodyData = mockJsonData.getString("mockBody");
            byte[] mockBodyBytes = mockBodyData.getBytes();
            jsonData.put("responseSize", mockBodyBytes.length + "B");
            // The mock body goes out as one chunk, encoded with the platform default charset.
            chain.callback().onDataReceiveSize(0, mockBodyBytes.length, ByteArray.wrap(mockBodyBytes));
            chain.callback().onFinish(new DefaultFinishEvent(retStatus));
            // Returns early so the original finish event is not sent as well.
            return;
        }

        chain.callback().onFinish(event);
    }
}
