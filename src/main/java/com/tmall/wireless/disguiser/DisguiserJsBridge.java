/*
 * Handles the openCapture call from a WindVane JavaScript page. It reads the upload flag and user
 * id from the JSON params, then registers the device with a remote service on a background
 * AsyncTask. If registration succeeds, it turns on uploading and makes sure a CaptureInterceptor
 * sits in the network interceptor chain. The page gets the real outcome later through the
 * WVCallBackContext, while execute only reports whether the action was accepted.
 * enableResourceUpload and userId are static, so each call overwrites what the previous call
 * stored.
 */
package com.tmall.wireless.disguiser;

import android.os.AsyncTask;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.c;
import android.taobao.windvane.jsbridge.m;

import anet.channel.util.StringUtils;

import anetwork.channel.interceptor.Interceptor;
import anetwork.channel.interceptor.InterceptorManager;

import com.alibaba.fastjson.JSON;
import com.tmall.wireless.disguiser.interceptors.CaptureInterceptor;
import com.tmall.wireless.disguiser.main.GlobalFlags;
import com.tmall.wireless.disguiser.util.Globals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class DisguiserJsBridge extends c {
    /**
     * bridge sdk name
     */
    public static final String JSBRIDGE_SDK_NAME = "DisguiserJsBridge";

    private static final String OPEN_CAPTURE = "openCapture";

    private static final String ENABLE_RESOURCE_UPLOAD = "enableResourceUpload";

    /**
     * Format string filled in by register: the first placeholder is the user id as given, and the
     * second is the URL-encoded device id from GlobalFlags.
     */
    private static final String REQUEST_URL = "https://mock-api.example/api/easymock/deviceRegister?userId=%s&deviceId=%s";

    /**
     * Holds the last enableResourceUpload value received by openCapture, as text; only the exact
     * string "true" is passed on to GlobalFlags.
     */
    public static String enableResourceUpload = "false";
    public static String userId = "";

    /**
     * Override method
     * <p>
     * param action
     * param params
     * param wvCallBackContext
     *
     * return <br> true:means js invoke native api successfully
     * <br> false: means native can't handle the api.
     */
    @Override
    public boolean execute(String action, String params, WVCallBackContext wvCallBackContext) {
        // Any other action returns false, so the bridge framework knows this plugin did not handle
        // it.
        if (OPEN_CAPTURE.equals(action)) {
            return openCapture(params, wvCallBackContext);
        }

        return false;
    }

    private boolean openCapture(String params, final WVCallBackContext wvCallBackContext) {
         // The synchronous error paths and the later background callbacks all use this one result
         // object, and each path adds its own key before calling error or success.
         final m wvResult = new m();
        try {
            // getString throws when enableResourceUpload or userId is missing; the catch below
            // then sends the exception message to the page.
            JSONObject jsonObject = new JSONObject(params);
            this.enableResourceUpload = jsonObject.getString(ENABLE_RESOURCE_UPLOAD);
            final String requestUserId = jsonObject.getString("userId");
            this.userId = requestUserId;
            // A blank user id stops here before any network work, so no registration happens and
            // the page gets an error.
            if (StringUtils.isBlank(userId)) {
                wvResult.a("errMsg", "userId不能为空");
                wvCallBackContext.error(wvResult);
                return false;
            }

            // Only the exact string "true" sets the global flag; "false" or anything else leaves
            // whatever GlobalFlags already held.
            if ("true".equals(enableResourceUpload)) {
                GlobalFlags.setEnableResourceUpload(enableResourceUpload);
            }

            // Registration does blocking HTTP, so it runs off the main thread; onPostExecute then
            // runs on the main thread, where it changes the interceptor list and answers the page.
            new AsyncTask<Void, Void, com.alibaba.fastjson.JSONObject>() {
                @Override
                protected com.alibaba.fastjson.JSONObject doInBackground(Void... params) {
                    String deviceJsonStr = register(requestUserId);
                    // "[]" is what register returns after an IOException, so it is treated as a
                    // failure instead of being parsed.
                    if ("[]".equals(deviceJsonStr)) {
                        return null;
                    }

                    try {
                        // A body that is not a JSON object throws here and is handled the same way
                        // as a failed registration.
                        return JSON.parseObject(deviceJsonStr);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(com.alibaba.fastjson.JSONObject jsonObject) {
                    if (jsonObject == null) {
                        wvResult.a("errMsg", "register failed");
                        wvCallBackContext.error(wvResult);
                        return;
                    }

                    GlobalFlags.setNeedUpload(true);
                    // The list is scanned by exact class, so repeated openCapture calls add at
                    // most one CaptureInterceptor through this path.
                    boolean captureExist = false;
                    int monitorsSize = InterceptorManager.getSize();
                    for (int i = 0; i < monitorsSize; i++) {
                        Interceptor interceptor = InterceptorManager.getInterceptor(i);
                        if (interceptor.getClass() == CaptureInterceptor.class) {
                            captureExist = true;
                            break;
                        }
                    }

                    if (!captureExist) {
                        InterceptorManager.addInterceptor(
                                new CaptureInterceptor(Globals.getApplication().getApplicationContext()));
                    }

                    wvResult.a("result", "true");
                    wvCallBackContext.success(wvResult);
                }
            }.execute();

            // true only means the request was accepted; success or error arrives later from the
            // AsyncTask.
            return true;
        } catch (Throwable throwable) {
            wvResult.a("errMsg", throwable.getMessage());
            wvCallBackContext.error(wvResult);
            return false;
        }
    }

    /**
     * Reads the whole response body and joins the lines with no separators. Any IOException,
     * including the one getInputStream throws for an error status, gives back "[]".
     */
    private String register(String userId) {
        try {
            URL url = new URL(String.format(REQUEST_URL, userId, URLEncoder.encode(GlobalFlags.getDeviceId())));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                try {
                    StringBuilder sb = new StringBuilder();
                    String s = "";
                    while ((s = br.readLine()) != null) {
                        sb.append(s);
                    }
                    return sb.toString();
                } finally {
                    // The reader is closed and the connection disconnected in finally blocks, so
                    // both are released whether reading succeeds or fails.
                    br.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "[]";
    }

}
