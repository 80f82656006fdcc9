package com.tmall.wireless.disguiser.main;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tmall.wireless.disguiser.main.bean.ATSReply;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls to the mock/replay server. Every call goes to one base URL (setBaseUrl; by default
 * DisguiserMacros.ATS_URL). Calls answer "" (or a safe value) instead of null when the server fails.
 */
public class DGDataManager {
    private static final Charset UTF8 = Charset.forName("utf-8");
    private static final int TIMEOUT_MS = 10 * 1000;
    private static final ExecutorService UPLOADER = Executors.newSingleThreadExecutor();

    private static volatile String baseUrl = DisguiserMacros.ATS_URL;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /** GET; the answer's text, or "" on any failure. */
    public static String getData(String url) {
        return request(url, null);
    }

    /** Records an exchange (snake_case fields) in the background. */
    public static void uploadData(final String json) {
        UPLOADER.execute(new Runnable() {
            @Override
            public void run() {
                request(baseUrl + "/api/easymock/uploadData", json);
            }
        });
    }

    /**
     * Records an exchange (camelCase fields) in the background. The answer may name the APIs the
     * server mocks ({"mockList":{api:[param filter, ...]}}); those become GlobalFlags' mock list.
     */
    public static void uploadDataV1(final String json) {
        UPLOADER.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = parse(request(baseUrl + "/api/easymock/uploadDataV1", json));
                JSONObject mockList = answer == null ? null : answer.getJSONObject("mockList");
                if (mockList != null) {
                    Map<String, List<String>> map = new HashMap<>();
                    for (Map.Entry<String, Object> entry : mockList.entrySet()) {
                        List<String> filters = new ArrayList<>();
                        if (entry.getValue() instanceof List) {
                            for (Object filter : (List<?>) entry.getValue()) {
                                filters.add(String.valueOf(filter));
                            }
                        }
                        map.put(entry.getKey(), filters);
                    }
                    GlobalFlags.setMockUrlSet(new HashSet<>(map.keySet()));
                    GlobalFlags.setMockListMap(map);
                }
            }
        });
    }

    /** Sends a recorded mtop exchange for replay; status 500 when the server can't be asked. */
    public static ATSReply uploadReplayData(String json) {
        JSONObject answer = parse(request(baseUrl + "/api/ats/replay", json));
        if (answer == null || answer.getInteger("status") == null) {
            return new ATSReply(500, null);
        }
        return new ATSReply(answer.getInteger("status"), answer.getJSONObject("data"));
    }

    /** Asks for fuzzed variants of a response body; the body itself when no answer comes. */
    public static String getFuzzResult(String count, String body) {
        String fuzz = request(baseUrl + "/api/fuzz/getFuzzResult?count=" + Uri.encode(count), body);
        return TextUtils.isEmpty(fuzz) ? body : fuzz;
    }

    /** The fuzz text of one step of a fuzz test; "" or text with "step is end" when none is left. */
    public static String getFuzzResultByIdAndStep(String id, int step) {
        return getData(baseUrl + "/api/fuzz/getFuzzResultByIdAndStep?id=" + Uri.encode(id) + "&step=" + step);
    }

    /** The current mock body stored on the server for a mock id, or "". */
    public static String getRealtimeMockdata(String id) {
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        return getData(baseUrl + "/api/easymock/getRealtimeMockData?mockId=" + Uri.encode(id));
    }

    /** The server's mock for a captured request: {status, responseHeader, mockBody}; "{}" when none. */
    public static String syncMockData(String json) {
        String answer = request(baseUrl + "/api/easymock/syncMockData", json);
        return parse(answer) == null ? "{}" : answer;
    }

    /**
     * Loads the mocks of the given ids ({"model":[{api, mockId, paramFilter}]}) into GlobalFlags'
     * mock API map, keyed by api.
     */
    public static void batchQueryByMockIds(String mockIds) {
        JSONObject answer = parse(getData(baseUrl + "/api/easymock/batchQueryByMockIds?mockIds=" + Uri.encode(mockIds)));
        JSONArray model = answer == null ? null : answer.getJSONArray("model");
        if (model == null) {
            return;
        }
        Map<String, JSONObject> apiMap = new HashMap<>();
        for (int i = 0; i < model.size(); i++) {
            JSONObject mock = model.getJSONObject(i);
            if (mock != null && !TextUtils.isEmpty(mock.getString("api"))) {
                apiMap.put(mock.getString("api"), mock);
            }
        }
        GlobalFlags.setMockApiMap(apiMap);
    }

    private static JSONObject parse(String text) {
        try {
            return TextUtils.isEmpty(text) ? null : JSON.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** GET when body is null, else POST of body; the answer's text, or "" on any failure. */
    private static String request(String url, String body) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(UTF8));
                out.close();
            }
            if (conn.getResponseCode() / 100 != 2) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return new String(bytes.toByteArray(), UTF8);
        } catch (IOException | RuntimeException e) {
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
