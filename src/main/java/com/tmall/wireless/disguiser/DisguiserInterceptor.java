/*
 * Reroutes network requests whose user-agent contains MTOPSDK through test tooling: a detail-page
 * mock fetched from a mock service, recording and replay, upload of request/response pairs,
 * response fuzzing, or locally stored mocks. intercept reads persisted switches through the
 * Context and in-memory switches from GlobalFlags once, then runs its branches in a fixed order.
 * The replay and upload branches only swap the callback for a wrapper that buffers the body and
 * decides in onFinish what to forward. The detail and mock branches answer the caller directly and
 * return null without touching the network.
 */
package com.tmall.wireless.disguiser;

import android.content.Context;
import android.text.TextUtils;

import anet.channel.bytes.ByteArray;
import anet.channel.request.Request;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.interceptor.Callback;
import anetwork.channel.interceptor.Interceptor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tmall.wireless.disguiser.main.DGDataManager;
import com.tmall.wireless.disguiser.main.GlobalFlags;
import com.tmall.wireless.disguiser.main.bean.ATSReply;
import com.tmall.wireless.disguiser.util.ByteUtil;
import com.tmall.wireless.disguiser.util.FileUtil;
import com.tmall.wireless.disguiser.util.TMDisguiserMockUtil;
import com.tmall.wireless.disguiser.util.TMDisguiserUtil;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

public class DisguiserInterceptor implements Interceptor {

    String TAG = "TMDisguiser";
    /**
     * Used only to read and write the persisted switches and fuzz state in TMDisguiserMockUtil.
     */
    private Context mContext;

    public DisguiserInterceptor(Context context) {
        mContext = context;
    }

    /**
     * Every flag is computed once up front, so switch changes made inside a callback apply only to
     * later requests. isApiMock is true whenever stored origin data exists for this URL and path.
     */
    @Override
    public Future intercept(final Chain chain) {

        Request request = chain.request();

        Callback socketCallback = chain.callback();

        boolean isGlobalReplay = TMDisguiserMockUtil.getAtsReplaySwitch(mContext);
        boolean localATSReplay = GlobalFlags.getAtsReplaySwitch();
        boolean isGlobalFuzz = TMDisguiserMockUtil.isGlobalFuzz(mContext);
        boolean isMtopRequest = false;
        boolean isDetailMockRequest = false;
        String apipath = request.getUrl().getPath();
        String URLString = request.getUrlString();
        boolean isApiFuzz = TMDisguiserMockUtil.isFuzzed(mContext, apipath);
        String mockData = TMDisguiserMockUtil.getOriginData(mContext, URLString, apipath);
        boolean isApiMock = !TextUtils.isEmpty(mockData);
        // 判断是否是mtop请求
        String ua = request.getHeaders().get("user-agent");
        // Any other request goes straight to the network with the original callback, skipping all
        // tooling.
        if (ua != null && ua.contains("MTOPSDK")) {
            isMtopRequest = true;
        }

        if (!isMtopRequest) {
            return chain.proceed(request, socketCallback);
        }

        final JSONObject jsonData = new JSONObject();
        if (apipath.contains("mtop.taobao.detail.getdetail") && URLString.contains("mockId")) {
            isDetailMockRequest = true;
        }

        if (isDetailMockRequest) {
            // Copies the text between the first and second '?' onto the mock service query; a URL
            // with no '?' makes the split return one element, and indexing [1] throws.
            String url = "http://mock.internal.example/fastmock/api/fastmockAPI/getMockResponse.do?" + request.getUrlString().split("[?]")[1];
            String response = DGDataManager.getData(url);
            // On an empty reply, isDetailMockRequest stays true, so each later branch is skipped
            // and the request proceeds with the original callback.
            if (!TextUtils.isEmpty(response)) {
                byte[] responseBody = response.getBytes(Charset.forName("utf-8"));
                socketCallback.onDataReceiveSize(0, responseBody.length, ByteArray.wrap(responseBody));
                socketCallback.onFinish(new DefaultFinishEvent(200));
                // Callbacks have already been delivered, so the caller gets null instead of a
                // Future.
                return null;
            }
        }

        //全局、本地回放开关
        if (!isDetailMockRequest && isGlobalReplay && localATSReplay) {
            // Replay needs both the persisted and the in-memory switch; jsonData carries the
            // request side now and gains the response fields in the wrapper.
            jsonData.put("url", request.getUrlString());
            jsonData.put("method", request.getMethod());
            jsonData.put("request_header", JSON.toJSONString(request.getHeaders()));

            String deviceId = "";
            try {
                // Reads ro.serialno through the hidden SystemProperties.get by reflection; it is
                // static, so the receiver passed to invoke is ignored, and any failure leaves
                // deviceId empty.
                Class<?> clx = Class.forName("android.os.SystemProperties");
                Method method = clx.getMethod("get", String.class);
                deviceId = (String) method.invoke(clx, "ro.serialno");
            } catch (Exception e) {
                e.printStackTrace();
            }

            jsonData.put("device_id", deviceId);

            // Headers pass straight through, but the body is held back until the replay service
            // has answered.
            socketCallback = new Callback() {

                byte[] responseBody = new byte[0];

                @Override
                public void onResponseCode(int i, Map<String, List<String>> map) {
                    jsonData.put("response_header", TMDisguiserUtil.parseToJson(map));
                    chain.callback().onResponseCode(i, map);
                }

                @Override
                public void onDataReceiveSize(int index, int total, ByteArray data) {
                    // Copies only getDataLength bytes because the buffer can be larger than its
                    // data; chunks of 3 and then 2 bytes give a 5-byte body.
                    responseBody = ByteUtil.byteMerger(responseBody, Arrays.copyOf(data.getBuffer(), data.getDataLength()));
                }

                @Override
                public void onFinish(anetwork.channel.aidl.DefaultFinishEvent event) {
                    // new String uses the platform default charset, while the replayed body below
                    // is encoded as UTF-8.
                    jsonData.put("response_body", new String(responseBody));
                    ATSReply atsReply = DGDataManager.uploadReplayData(jsonData.toJSONString());
                    switch (atsReply.getStatus()) {
                        // 505 clears both switches, so replay stays off across restarts; 500
                        // clears only the in-memory switch. Both forward the real body.
                        case 505:
                            TMDisguiserMockUtil.setAtsReplaySwitch(mContext, false);
                            GlobalFlags.setAtsReplaySwitch(false);
                            chain.callback().onDataReceiveSize(0, responseBody.length, ByteArray.wrap(responseBody));
                            break;
                        case 500:
                            GlobalFlags.setAtsReplaySwitch(false);
                            chain.callback().onDataReceiveSize(0, responseBody.length, ByteArray.wrap(responseBody));
                            break;
                        case 200:
                            // A non-empty response_body from the service replaces the real body
                            // once &quot; entities are turned back into quotes; otherwise the real
                            // body is sent.
                            if (atsReply.getData() != null && !TextUtils.isEmpty(atsReply.getData().getString("response_body"))) {
                                byte[] replayBody = atsReply.getData().getString("response_body").replaceAll("&quot;", "\"").getBytes(Charset.forName("utf-8"));
                                chain.callback().onDataReceiveSize(0, replayBody.length, ByteArray.wrap(replayBody));
                            } else {
                                chain.callback().onDataReceiveSize(0, responseBody.length, ByteArray.wrap(responseBody));
                            }
                            break;
                        default:
                            chain.callback().onDataReceiveSize(0, responseBody.length, ByteArray.wrap(responseBody));
                            break;
                    }

                    chain.callback().onFinish(event);
                }
            };
        }

        //没有打开回放才能上传或者通过Fuzz模式调用
        if (!isDetailMockRequest && (!isGlobalReplay || !localATSReplay) && (GlobalFlags.isNeedUpload() || isGlobalFuzz || isApiFuzz && !isApiMock)) {
            // Reached when replay is not fully on and uploading or fuzzing is active. jsonData is
            // filled only when uploading, but the wrapper is installed in every case.
            if (GlobalFlags.isNeedUpload()) {
                jsonData.put("url", request.getUrlString());
                jsonData.put("request_header", JSON.toJSONString(request.getHeaders()));
                // URLs containing this fixed number also store the body as request_body, so such a
                // POST is uploaded with both request_body and requestBody.
                if (URLString.contains("535833622198") && request.getBodyBytes() != null && request.getBodyBytes().length > 0) {
                    jsonData.put("request_body", new String(request.getBodyBytes()));
                }
                if (request.getMethod().equals("POST")) {
                    if (request.getBodyBytes() != null && request.getBodyBytes().length > 0) {
                        jsonData.put("requestBody", new String(request.getBodyBytes()));
                    }
                }
                jsonData.put("method", request.getMethod());
                jsonData.put("test_case", GlobalFlags.getCurrentCaseId());
            }
            socketCallback = new Callback() {
                byte[] responseBody = new byte[0];

                @Override
                public void onResponseCode(int i, Map<String, List<String>> map) {
                    jsonData.put("response_header", TMDisguiserUtil.parseToJson(map));
                    chain.callback().onResponseCode(i, map);
                }

                @Override
                public void onDataReceiveSize(int index, int total, ByteArray data) {
                    responseBody = ByteUtil.byteMerger(responseBody, Arrays.copyOf(data.getBuffer(), data.getDataLength()));
                }

                @Override
                public void onFinish(anetwork.channel.aidl.DefaultFinishEvent event) {
                    // When uploading, the raw body is forwarded only if no fuzz result will
                    // follow. With upload on and isApiFuzz true but no mock, it is withheld and
                    // the fuzz body alone is sent, so the caller never gets two bodies.
                    if (GlobalFlags.isNeedUpload()) {
                        jsonData.put("response_body", new String(responseBody));
                        DGDataManager.uploadData(jsonData.toJSONString());
                        if (!isGlobalFuzz && (!isApiFuzz || isApiFuzz && isApiMock)) {
                            chain.callback().onDataReceiveSize(0, responseBody.length, ByteArray.wrap(responseBody));
                        }
                    }

                    if (isGlobalFuzz || (isApiFuzz && !isApiMock)) {
                        // The raw response goes to the fuzz service, and the returned text is
                        // saved to a file and sent in its place.
                        String fuzzData = DGDataManager.getFuzzResult("10", new String(responseBody));
                        FileUtil.saveFuzzData(fuzzData);
                        chain.callback().onDataReceiveSize(0, fuzzData.getBytes(Charset.forName("utf-8")).length, ByteArray.wrap(fuzzData.getBytes(Charset.forName("utf-8"))));
                    }

                    // The finish event is always forwarded, even when no body was sent.
                    chain.callback().onFinish(event);
                }
            };
        }

        //mock有效
        if (!isDetailMockRequest && (!isGlobalReplay || !localATSReplay) && isApiMock && !isGlobalFuzz) {
            // A mock applies only without global fuzz. A fuzzed API that has a mock is served its
            // fuzz steps here, not by the upload wrapper. Code stays 200 unless a status is
            // stored.
            int code = 200;
            Map<String, List<String>> headers = new HashMap<>();

            String mockBody = TMDisguiserMockUtil.getMockData(mockData, "mock_body");
            String responseCode = TMDisguiserMockUtil.getMockData(mockData, "response_status");
            String responseHeader = TMDisguiserMockUtil.getMockData(mockData, "response_header");
            String mockID = TMDisguiserMockUtil.getMockData(mockData, "id");
            String caseID = TMDisguiserMockUtil.getMockData(mockData, "api");

            if (!TextUtils.isEmpty(responseCode)) {
                // A non-numeric stored status throws NumberFormatException out of intercept.
                code = Integer.parseInt(responseCode);
            }

            if (!TextUtils.isEmpty(responseHeader)) {
                headers.clear();
                JSONObject headerJson = JSON.parseObject(responseHeader);
                Set<Map.Entry<String, Object>> headerItem = headerJson.entrySet();
                Iterator<Map.Entry<String, Object>> iterator = headerItem.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    // Each JSON header value becomes a one-element list of its toString form.
                    headers.put(entry.getKey(), Arrays.asList(entry.getValue().toString()));
                }

                // Without stored headers, onResponseCode is never called and the code reaches the
                // caller only through the finish event.
                socketCallback.onResponseCode(code, headers);
            }

            if (!TextUtils.isEmpty(mockBody)) {
                byte[] responseBody;

                if (isApiFuzz) {
                    // Steps through stored fuzz variants one per request: if step 3 returns data,
                    // it is served and step 4 is stored for the next call. An empty reply or "step
                    // is end" serves the plain mock and removes the fuzz id.
                    int step = TMDisguiserMockUtil.getNextFuzzStep(mContext, mockID);
                    String fuzzData = DGDataManager.getFuzzResultByIdAndStep(mockID, step);
                    if (TextUtils.isEmpty(fuzzData) || fuzzData.contains("step is end")) {
                        responseBody = mockBody.getBytes(Charset.forName("utf-8"));
                        TMDisguiserMockUtil.removeFuzzID(mContext, mockID, caseID);
                    } else {
                        FileUtil.saveFuzzData(fuzzData);
                        responseBody = fuzzData.getBytes(Charset.forName("utf-8"));
                        TMDisguiserMockUtil.setNextFuzzStep(mContext, mockID, step + 1);
                    }

                } else {
                    //从服务端获取将要mock的数据
                    String realTimeData = DGDataManager.getRealtimeMockdata(mockID);
                    // Live data from the server wins; the stored mock body is the fallback.
                    if (TextUtils.isEmpty(realTimeData)) {
                        responseBody = mockBody.getBytes(Charset.forName("utf-8"));
                    } else {
                        responseBody = realTimeData.getBytes(Charset.forName("utf-8"));
                    }
                }

                //only for 上传 字段
                jsonData.put("mock_body", mockBody);

                // socketCallback may be the upload wrapper, which then uploads this body with
                // mock_body and forwards it. That is why mock_body must be put before these calls.
                socketCallback.onDataReceiveSize(0, responseBody.length, ByteArray.wrap(responseBody));
                socketCallback.onFinish(new DefaultFinishEvent(code));
                return null;
            }
        }

        // Proceeds with whichever callback the branches left: the original one or a replay or
        // upload wrapper.
        return chain.proceed(request, socketCallback);
    }
}
