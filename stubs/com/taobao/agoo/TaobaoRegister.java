// Stand-in for the push channel SDK's registrar. There is no channel server: register keeps the
// environment, app key, ttid and receive service, gives the device a token kept in preferences and
// answers on the main thread. deliverMessage hands a message to the receive service as the channel
// would; dismissMessage records the dismissed message ids.
package com.taobao.agoo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TaobaoRegister {

    private static int env;
    private static String receiveService;
    private static String appKey;
    private static String ttid;
    private static String deviceToken;
    private static final List<String> dismissed = new ArrayList<>();

    public static void setEnv(Context context, int envMode) {
        env = envMode;
    }

    public static void setAgooMsgReceiveService(String serviceClassName) {
        receiveService = serviceClassName;
    }

    public static void register(Context context, String tag, String key, String authCode, String ttId,
                                final IRegister callback) {
        appKey = key;
        ttid = ttId;
        final String error = TextUtils.isEmpty(key) ? "no app key"
                : TextUtils.isEmpty(receiveService) ? "no receive service" : null;
        if (error == null) {
            SharedPreferences prefs = context.getSharedPreferences("agoo_register", Context.MODE_PRIVATE);
            deviceToken = prefs.getString("deviceToken", null);
            if (deviceToken == null) {
                deviceToken = UUID.randomUUID().toString();
                prefs.edit().putString("deviceToken", deviceToken).apply();
            }
        }
        if (callback == null) {
            return;
        }
        final String token = deviceToken;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(token);
                } else {
                    callback.onFailure("-1", error);
                }
            }
        });
    }

    public static void dismissMessage(Context context, String msgId, String extData) {
        synchronized (dismissed) {
            dismissed.add(msgId);
        }
    }

    /** Starts the registered receive service with a message, extras id and body. */
    public static boolean deliverMessage(Context context, String id, String body) {
        if (TextUtils.isEmpty(receiveService)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(context, receiveService);
        intent.putExtra("id", id);
        intent.putExtra("body", body);
        return context.startService(intent) != null;
    }

    public static int getEnv() {
        return env;
    }

    public static String getAgooMsgReceiveService() {
        return receiveService;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getTtid() {
        return ttid;
    }

    public static String getDeviceToken() {
        return deviceToken;
    }

    public static List<String> getDismissedMessages() {
        synchronized (dismissed) {
            return new ArrayList<>(dismissed);
        }
    }
}
