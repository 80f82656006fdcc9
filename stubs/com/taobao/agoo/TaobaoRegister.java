// Stand-in for the push channel SDK's registrar. There is no channel server: register checks the
// app key and the receive service, gives the device a token kept in preferences and answers on the
// main thread. deliverMessage hands a message to the receive service as the channel would.
package com.taobao.agoo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

public class TaobaoRegister {

    private static String receiveService;
    private static String deviceToken;

    public static void setEnv(Context context, int envMode) {
    }

    public static void setAgooMsgReceiveService(String serviceClassName) {
        receiveService = serviceClassName;
    }

    public static void register(Context context, String tag, String key, String authCode, String ttId,
                                final IRegister callback) {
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
}
