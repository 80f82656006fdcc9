/*
 * Static helpers behind the developer bridge actions: a device and build summary toast, log upload
 * with result toasts, and switching or setting the environment index and other developer values.
 * Environment and developer values are all written to the "seg_dev_kit" segment of DataStore.
 * Environment changes end with a toast asking for a process restart.
 */
package com.brilevan.treasure.devkit;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taobao.login4android.Login;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import app.boot.AppContext;
import app.boot.AppInfo2;
import app.boot.AppLog;
import app.boot.DataStore;
import app.boot.DeviceInfo;
import app.boot.LogUploader;
import app.boot.ToastUtils;
import app.boot.UploadCallback;

public class DevKitUtils {

    /**
     * Handler on the main looper; upload callbacks and the environment switch post through it so
     * their toasts run on the main thread, whichever thread calls them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds one newline-separated text of device, build, channel, debug flag, environment and
     * identifier values and shows it as a single toast through the application context.
     */
    static void showDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("brand-model:")
                .append(Build.BRAND).append("-").append(Build.MODEL).append("\n")
                .append("version:1.0.1(2)").append("\n")
                .append("git:last_commit=f23ddbe").append("\n")
                .append("build_time:2021-07-26 20:21:14").append("\n")
                .append("utdid:").append(DeviceInfo.getUtdidAlt()).append("\n")
                .append("channel:").append(AppInfo2.getChannelId()).append("\n")
                .append("is_debug:").append(AppContext.getInstance().isDebug()).append("\n")
                .append("env_index:").append(describeEnv(AppInfo2.getEnvMode())).append("\n")
                .append("mtl:mtl pid=, bid=20830925").append("\n")
                .append("oaid : ").append(DeviceInfo.getOaid()).append("\n")
                .append("imei : ").append(DeviceInfo.getUtdid());
        ToastUtils.showToast(AppContext.getInstance().getContext(), sb.toString());
    }


    static void uploadLog(Context context) {
        // Each callback posts its toast through mainHandler instead of showing it directly, so the
        // result is shown on the main thread whichever thread delivers it.
        UploadCallback uploadCallbk =  new UploadCallback() {
            @Override
            public void onSuccess(String result, String detail) {
                mainHandler.post(() -> ToastUtils.showToast(AppContext.getInstance().getContext(), "日志上传成功\n" + result + "\n" + detail));
            }

            @Override
            public void onFailure(String code, String message, String detail) {
                mainHandler.post(() -> ToastUtils.showToast(AppContext.getInstance().getContext(), "日志上传失败\n"+ code + "," + message + "\n" + detail));
            }
        };

        LogUploader upLoaderAPI = new LogUploader(context);
        Date date = new Date();
        // hh is the 12-hour field, so a morning and an afternoon upload at the same clock time get
        // the same label.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd :hh:mm:ss", Locale.CHINA);
        HashMap<String,String> hashMap = new HashMap<>();
        // The content entry tags the feedback record with the time and the login nick; the outcome
        // reaches the user only through uploadCallbk.
        hashMap.put("content",  "直播日志-" + dateFormat.format(date) +  "-" + Login.getNick());
        upLoaderAPI.upload("FEEDBACK", "taobaoliving_feedback",hashMap, uploadCallbk);

    }

    static void switchEnv() {
        int current = AppInfo2.getEnvMode();
        // Toggles between indexes 0 and 1: 0 becomes 1 and 1 becomes 0, and a stored value above 1
        // maps by parity, for example 3 becomes 0.
        int next = (current + 1) % 2;

        AppLog.logInfo("EnvUtil", "switchEnvIndex: cur = "+current+",next = "+next);

        // The current value is read before posting and stored only inside the post, so two quick
        // calls both see the same current value and store the same next one.
        mainHandler.post(() -> {
            showEnvRestartTip(next);
        });
    }

    /**
     * Persists the index under key "env" and then shows the restart tip with the label describeEnv
     * gives it.
     */
    private static void showEnvRestartTip(int index) {
        DataStore.putInt("seg_dev_kit", "env", index);
        ToastUtils.showToast(AppContext.getInstance().getContext(), "需要杀进程重启，重启后是 :" + describeEnv(index));
    }

    /**
     * For example, 0 gives 线上环境(0) and 1 gives 预发环境(1); any nonzero value gets the second label.
     */
    private static String describeEnv(int env) {
        return (env == 0 ? "线上环境" : "预发环境") + "(" + env + ")";
    }

    static void setEnvParams(String params) {
        /**
         *
         * param 可以设置两个环境 线上/预发
         *
         * 设置的key/val 为
         *  "env" : "线上"
         *  "env" : "预发"
         */
        try {
            // Expects JSON such as {"env":"线上"}. Exactly "线上" stores 0, and any other non-empty
            // value stores 1. A missing or empty env changes nothing, and malformed JSON is
            // printed and ignored.
            JSONObject object = new JSONObject(params);
            String value = object.optString("env");
            if (!TextUtils.isEmpty(value)) {
                int index = "线上".equals(value) ? 0 : 1;
                AppLog.logInfo("EnvUtil", "setEnvParams: value = "+index);
                DataStore.putInt("seg_dev_kit", "env", index);
                ToastUtils.showToast(AppContext.getInstance().getContext(), "需要杀进程重启，重启后是 :" + value);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects JSON with k, v and an optional t. For example, {"k":"x","v":"5","t":"int"} stores
     * integer 5 under x. Without t the value is stored as a string, and any other t stores
     * nothing. A non-numeric v with t "int" throws NumberFormatException, which the catch prints
     * and drops.
     */
    static void setDevParam(String params) {
        try {
            JSONObject object = new JSONObject(params);
            String key = object.optString("k");
            String value = object.optString("v");
            String type = object.optString("t");

            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                if (TextUtils.isEmpty(type)) {
                    DataStore.putString("seg_dev_kit", key, value);
                } else if (type.equals("int")) {
                    int intValue = Integer.parseInt(value);
                    DataStore.putInt("seg_dev_kit", key, intValue);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
