/*
 * Keeps one TimerRecorder per biz string in a map and passes app-wide events on to all of them.
 * The single instance registers a login broadcast receiver and an app foreground/background
 * listener, and each event is forwarded to every recorder in the map. setBoxTime parses the JSON
 * payload for its biz and puts in a fresh recorder for that biz. getBoxTime looks up the recorder
 * for the biz, creating one if needed, and returns that recorder's JSON answer. The map is the
 * only state shared between the receiver callbacks and the two entry points.
 */
package com.brilevan.treasure.pedometer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.brilevan.treasure.base.app.AppLifecycleTracker;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;

import java.util.HashMap;
import java.util.Map;

import app.boot.AppContext;
import app.boot.DebugLog;

public class TimerRecordManager {

    /**
     * Built when the class is initialised, so the receiver and listener registrations in the
     * constructor happen once for the whole process.
     */
    private static TimerRecordManager instance = new TimerRecordManager();
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared case-insensitively, and any other action is ignored.
            if ("NOTIFY_LOGIN_SUCCESS".equalsIgnoreCase(intent.getAction())) {
                onLogin();
            } else if ("NOTIFY_LOGOUT".equalsIgnoreCase(intent.getAction())) {
                onLogout();
            }
        }
    };
    private AppLifecycleTracker.AppStateListener appStateListener = new AppLifecycleTracker.AppStateListener() {

        @Override
        public void onForeground(Activity activity) {
            if (recorders == null) {
                return;
            }
            for (Map.Entry<String, TimerRecorder> item : recorders.entrySet()) {
                item.getValue().onForeground();
            }
        }

        @Override
        public void onBackground(Activity activity) {
            if (recorders == null) {
                return;
            }
            for (Map.Entry<String, TimerRecorder> item : recorders.entrySet()) {
                item.getValue().onBackground();
            }
        }
    };

    private TimerRecordManager() {
        // Instance field initialisers run before the constructor body, so loginReceiver,
        // appStateListener and recorders already exist when they are registered here.
        LoginBroadcastHelper.registerLoginReceiver(AppContext.getInstance().getContext(), loginReceiver);
        AppLifecycleTracker.getInstance().registerAppStateListener(appStateListener);
    }

    public static TimerRecordManager getInstance() {
        return instance;
    }

    /**
     * Keyed by the biz value from the JSON payload. This class never removes entries: setBoxTime
     * replaces them and getBoxTime adds them.
     */
    private HashMap<String, TimerRecorder> recorders = new HashMap<>();

    private void onLogout() {
        if (recorders == null) {
            return;
        }
        for (Map.Entry<String, TimerRecorder> item : recorders.entrySet()) {
            item.getValue().onLogout();
        }
    }

    private void onLogin() {
        if (recorders == null) {
            return;
        }
        for (Map.Entry<String, TimerRecorder> item : recorders.entrySet()) {
            item.getValue().onLogin();
        }
    }

    /**
     * Does nothing while the session is invalid or biz is empty. Otherwise a new recorder replaces
     * any recorder already mapped to the same biz, and the replaced one's countdown is stopped.
     */
    public void setBoxTime(String timerInfo) {
        boolean isLogin = Login.checkSessionValid();
        if (!isLogin) {
            return;
        }
        TimerRecorder timerRecorder = null;
        try {
            // Invalid JSON throws and is only logged by the catch below. A null model or an empty
            // biz leaves the map unchanged.
            TLGoldTimerJsModel timerModelNeedSet = JSON.parseObject(timerInfo, TLGoldTimerJsModel.class);
            if (timerModelNeedSet != null && !TextUtils.isEmpty(timerModelNeedSet.biz)) {
                timerRecorder = new TimerRecorder(timerModelNeedSet.biz);
                // The recorder parses the same JSON again, starts its own countdown and persists
                // it before it is published in the map.
                timerRecorder.setBoxTime(timerInfo);
                TimerRecorder replaced = recorders.put(timerModelNeedSet.biz, timerRecorder);
                if (replaced != null) replaced.stopCount();
            }
            // Logged even when the payload carried no biz and nothing was stored.
            DebugLog.logI("TimerRecordManager ", "setBoxTime =" + timerInfo);
        } catch (Exception e) {
            DebugLog.logE("TimerRecordManager ", "parse box params error", e);
        }
    }

    public String getBoxTime(String timerInfo) {
        String data = "";
        TimerRecorder timerRecorder = null;
        try {
            // A null parse result makes the field access on the next line throw, so the catch
            // answers with time "-1".
            TLGoldTimerJsModel timerModelNeedGet = JSON.parseObject(timerInfo, TLGoldTimerJsModel.class);
            // A recorder created here has no model yet, and its getBoxTime loads whatever is
            // stored for this user and biz.
            timerRecorder = recorders.get(timerModelNeedGet.biz);
            if (timerRecorder == null) {
                timerRecorder = new TimerRecorder(timerModelNeedGet.biz);
                recorders.put(timerModelNeedGet.biz, timerRecorder);
            }

            data = timerRecorder.getBoxTime(timerInfo);
            DebugLog.logI("TimerRecordManager ", "getBoxTime =" + data);
            return data;
        } catch (Exception e) {
            DebugLog.logE("TimerRecordManager ", "getBoxTime error", e);
            // The fallback reply uses time "-1", the same value TimerRecorder returns when there
            // is no session.
            TLGoldTimerJsModel timerModel = new TLGoldTimerJsModel();
            timerModel.time = "-1";
            DebugLog.logI("TimerRecordManager ", "getBoxTime error");
            return JSON.toJSONString(timerModel);
        }
    }

}
