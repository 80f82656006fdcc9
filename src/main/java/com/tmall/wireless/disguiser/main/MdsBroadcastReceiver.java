/*
 * Handles a broadcast carrying a user id and a device id, registers that device with a remote mock
 * service over HTTP, and turns on traffic capture if registration succeeds. onReceive checks the
 * extras, then registerDevice runs the network call off the main thread through an AsyncTask.
 * register does the blocking GET and returns the raw body, or "[]" on an I/O failure. The
 * background step parses that body into JSON; the main-thread step shows a toast and, on success,
 * sets the upload flag and adds a CaptureInterceptor to the global interceptor list unless one is
 * already there.
 */
package com.tmall.wireless.disguiser.main;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import anetwork.channel.interceptor.Interceptor;
import anetwork.channel.interceptor.InterceptorManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tmall.wireless.disguiser.interceptors.CaptureInterceptor;
import com.tmall.wireless.disguiser.util.Globals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import mtopsdk.common.util.StringUtils;

public class MdsBroadcastReceiver extends BroadcastReceiver {
    private static final String         REQUEST_URL = "https://mock-service.example/api/easymock/deviceRegister?userId=%s&deviceId=%s";
    /**
     * Created eagerly when the class loads, so every caller of getInstance gets this same receiver
     * object.
     */
    private static       MdsBroadcastReceiver receiver    = new MdsBroadcastReceiver();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String userId = bundle.getString("userId");
            String deviceId = bundle.getString("deviceId");
            // Both extras must be non-blank. A missing bundle is ignored silently, while a blank
            // or missing id only shows a toast and registers nothing.
            if (!StringUtils.isNotBlank(userId) || !StringUtils.isNotBlank(deviceId)) {
                Toast.makeText(context, "userId,deviceId不能为空", Toast.LENGTH_SHORT).show();
            } else {
                // The device id is prefixed before use, so an extra of "123" is registered and
                // stored as "mds-123".
                registerDevice(userId, "mds-" + deviceId);
            }
        }
    }

    public static MdsBroadcastReceiver getInstance() {
        return receiver;
    }

    private void registerDevice(final String userId, final String deviceId) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                // The id is stored before the request runs, so it stays set even when registration
                // fails.
                GlobalFlags.setDeviceId(deviceId);
                String result = register(userId, deviceId);
                // "[]" is what register returns on an I/O failure. That value, and any body that
                // fails to parse as a JSON object, becomes null so that onPostExecute shows the
                // failure toast.
                if ("[]".equals(result)) {
                    return null;
                }
                try {
                    return JSON.parseObject(result);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                // This runs on the main thread. The receiver's context is not captured here, so
                // the toasts use the application context from Globals.
                Application application = Globals.getApplication();
                Context context = application.getApplicationContext();
                if (json != null) {
                    Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
                    GlobalFlags.setNeedUpload(true);

                    boolean hasAddedInterceptor = false;
                    // Scans the shared interceptor list by exact class, so repeated successful
                    // registrations add only one CaptureInterceptor. A subclass of it would not
                    // count as a match.
                    final int size = InterceptorManager.getSize();
                    for (int i = 0; i < size; i++) {
                        Interceptor interceptor = InterceptorManager.getInterceptor(i);
                        if (interceptor.getClass() == CaptureInterceptor.class) {
                            hasAddedInterceptor = true;
                            break;
                        }
                    }

                    if (!hasAddedInterceptor) {
                        InterceptorManager.addInterceptor(new CaptureInterceptor(context));
                    }
                } else {
                    Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }

    private String register(String userId, String deviceId) {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            // Both ids are put into the query string as given, without URL encoding.
            URL url = new URL(String.format(REQUEST_URL, userId, deviceId));
            urlConnection = (HttpURLConnection)url.openConnection();

            // Lines are read until end of stream and joined without separators, so a multi-line
            // body comes back as a single line.
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder response = new StringBuilder();

            String output;
            while((output = reader.readLine()) != null) {
                response.append(output);
            }

            return response.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // Failure marker that doInBackground checks for before parsing.
            return "[]";
        } finally {
            // The reader is closed and the connection dropped on both the success and the failure
            // path.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
