/*
 * Runs a single countdown in seconds per logged-in user, with no biz in its keys, and persists it
 * in DataStore under "timer_seg" as "TIMER_WALK_MANAGER_<userId>". setBoxTime parses the JSON
 * model, starts a TickCountDownTimer whose ticks update remainingSeconds, and saves the model.
 * getBoxTime first restarts the count when needed, then replies with the model as JSON. The class
 * registers its own login receiver: login reloads and restarts a saved count, and logout saves it
 * and cancels the timer. Its foreground and background callbacks are empty, so changes in app
 * state neither save nor pause the count.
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

import app.boot.AppContext;
import app.boot.DataStore;
import app.boot.DebugLog;

/**
 *
 * @description 计时宝箱
 *
 */
public class TimerWalkManager {

    private static TimerWalkManager instance = new TimerWalkManager();
    /**
     * -1 means nothing has been set or loaded, and 0 means finished. startCount creates no timer
     * while this is 0.
     */
    private long remainingSeconds = -1;
    private TickCountDownTimer countDownTimer;
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("NOTIFY_LOGIN_SUCCESS".equalsIgnoreCase(intent.getAction())) {
                onLogin();
            } else if ("NOTIFY_LOGOUT".equalsIgnoreCase(intent.getAction())) {
                onLogout();
            }
        }
    };
    /**
     * Registered in the constructor, but both callbacks are empty.
     */
    private AppLifecycleTracker.AppStateListener appStateListener = new AppLifecycleTracker.AppStateListener() {

        @Override
        public void onForeground(Activity activity) {

        }

        @Override
        public void onBackground(Activity activity) {

        }
    };
    private String serviceTime = "";
    private String userId;
    /**
     * Set on each tick and cleared by onFinish, onLogout and stopCount. getBoxTime restarts the
     * count only while this is false.
     */
    private boolean timerRunning = false;
    private TLGoldTimerJsModel timerModel = null;

    private TimerWalkManager() {
        // Instance field initialisers run before the constructor body, so the receiver and
        // listener exist when they are registered.
        LoginBroadcastHelper.registerLoginReceiver(AppContext.getInstance().getContext(), loginReceiver);
        AppLifecycleTracker.getInstance().registerAppStateListener(appStateListener);
    }

    public static TimerWalkManager getInstance() {
        return instance;
    }

    private void onLogout() {
        DebugLog.logI("TimerWalkManager ",
                      "logout ," + userId + ", " + remainingSeconds + ", " + (countDownTimer == null));
        saveTimer(getTimerKey(userId));

        if (countDownTimer == null) {
            return;
        }
        countDownTimer.cancel();
        // Cleared so that a later getBoxTime with a positive count starts the timer again.
        timerRunning = false;
    }

    private void onLogin() {
        userId = Login.getUserId();
        remainingSeconds = -1;
        // Starts only when a stored value was found. A stored 0 passes this check, but startCount
        // then creates no timer.
        if (loadTimerFromLocal(userId) >= 0) {
            startCount();
        }

        DebugLog.logI("TimerWalkManager ", "login success ," + userId + ", " + remainingSeconds);
    }

    /**
     * Returns the stored seconds or -1 on a miss. A miss sets timerModel to null and leaves
     * remainingSeconds unchanged.
     */
    private long loadTimerFromLocal(String userId) {

        String timerInfo = DataStore.getString("timer_seg",
                                               "TIMER_WALK_MANAGER_" + userId);
        timerModel = JSON.parseObject(timerInfo, TLGoldTimerJsModel.class);

        if (timerModel == null) {
            return -1;
        }
        remainingSeconds = Long.parseLong(timerModel.time);

        DebugLog.logI("TimerWalkManager ", "getTimerFromLocal =" + remainingSeconds);
        return remainingSeconds;
    }

    private void saveTimer(String timerKey) {

        // Does nothing without a model or a key. Otherwise the model's time is overwritten with
        // the current count before the model is stored.
        if (timerModel == null || TextUtils.isEmpty(timerKey)) {
            return;
        }

        timerModel.time = remainingSeconds + "";
        DataStore.putString("timer_seg", timerKey,
                            JSON.toJSONString(timerModel));
    }

    private String getCurrentTimerKey() {
        if (!Login.checkSessionValid()) {
            return "";
        }
        return buildTimerKey(Login.getUserId());
    }

    private String getTimerKey(String userId) {
        return buildTimerKey(userId);
    }

    /**
     * For example, user id 42 gives "TIMER_WALK_MANAGER_42", and an empty id gives "".
     */
    private String buildTimerKey(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            return "TIMER_WALK_MANAGER_" + userId;
        }
        return "";
    }

    private String buildServiceKey(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            return "TIMER_WALK_MANAGER_SERVICE_" + userId;
        }
        return "";
    }

    /**
     * Unlike TimerRecorder, this records no server start time and no round length, and keeps no
     * biz.
     */
    public void setBoxTime(String timerInfo) {
        boolean isLogin = Login.checkSessionValid();
        if (!isLogin) {
            return;
        }

        userId = Login.getUserId();

        try {
            timerModel = JSON.parseObject(timerInfo, TLGoldTimerJsModel.class);
            remainingSeconds = Long.parseLong(timerModel.time);
            serviceTime = timerModel.serviceTime;
            saveServiceTime(buildServiceKey(userId));
            DebugLog.logI("TimerWalkManager ", "setBoxTime =" + remainingSeconds);
            startCount();
        } catch (Exception e) {
            DebugLog.logE("TimerWalkManager ", "parse box params error", e);
        }

        // Runs even after a parse failure, saving whatever model is held with the current count.
        updateElapseTime();
    }

    private void saveServiceTime(String timerKey) {
        DataStore.putString("timer_seg", timerKey, serviceTime);
    }

    private String getServiceTime() {
        if (TextUtils.isEmpty(userId)) {
            userId = Login.getUserId();
        }
        return DataStore.getString("timer_seg", buildServiceKey(userId));
    }

    private void updateElapseTime() {
        if (!Login.checkSessionValid()) {
            return;
        }

        String timerKey = getCurrentTimerKey();

        if (TextUtils.isEmpty(timerKey)) {
            return;
        }

        DebugLog.logI("TimerWalkManager ", "updateElapseTime =" + timerKey + ": " + remainingSeconds);
        saveTimer(timerKey);
    }

    public String getBoxTime(String timerInfo) {
        boolean isLogin = Login.checkSessionValid();
        if (!isLogin) {
            TLGoldTimerJsModel timerModel = new TLGoldTimerJsModel();
            timerModel.time = "-1";
            return JSON.toJSONString(timerModel);
        }

        userId = Login.getUserId();
        TLGoldTimerJsModel timerModelNeedGet = null;
        String timerKey = "";
        try {
            timerModelNeedGet = JSON.parseObject(timerInfo, TLGoldTimerJsModel.class);
            // The key is built inline and is non-empty whenever the parse does not throw, so the
            // check below only reacts to a parse failure.
            timerKey = "TIMER_WALK_MANAGER_" + Login.getUserId();
        } catch (Exception e) {
            DebugLog.logE("TimerWalkManager ", "getBoxTime error", e);
        }

        if (TextUtils.isEmpty(timerKey)) {
            TLGoldTimerJsModel timerModel = new TLGoldTimerJsModel();
            timerModel.time = "-1";
            return JSON.toJSONString(timerModel);
        }
        // A positive count is restarted only while no tick is running. An exhausted count restarts
        // only from a positive stored value while no tick is running.
        if (remainingSeconds <= 0) {
            // On a miss timerModel becomes null and a blank model is created below.
            long result = loadTimerFromLocal(userId);
            if (result > 0 && !timerRunning) {
                remainingSeconds = result;
                startCount();
            }
        } else if (!timerRunning) {
            startCount();
        }
        // For example, with stored time "120", a count of 0 and no tick running, the reload sets
        // 120 and starts the timer, and the reply carries time "120".
        if (timerModel == null) {
            timerModel = new TLGoldTimerJsModel();
        }
        if (timerModelNeedGet != null) {
            timerModel.serviceTime = getServiceTime();
            timerModel.round = timerModelNeedGet.round;
            // Set after the restart checks above, so the reply reflects any count just reloaded
            // from storage.
            timerModel.time = String.valueOf(remainingSeconds);
        }

        String data = JSON.toJSONString(timerModel);
        DebugLog.logI("TimerWalkManager ", "getBoxTime =" + data);
        return data;
    }

    /**
     * Does nothing without a valid session. Unlike TimerRecorder, it uses the two-argument
     * TickCountDownTimer constructor.
     */
    public void startCount() {
        if (!Login.checkSessionValid()) {
            return;
        }
        stopCount();
        countDownTimer = null;
        DebugLog.logI("TimerWalkManager ", "startCount =" + remainingSeconds);
        if (countDownTimer == null && remainingSeconds != 0) {
            countDownTimer = new TickCountDownTimer(remainingSeconds * 1000, 1000) {

                // Example: millisUntilFinished = 4500 gives 5 s and millisUntilFinished = 4000 gives 4 s.
                @Override
                public void onTick(long millisUntilFinished) {
                    // round the remaining milliseconds up to whole seconds
                    remainingSeconds = millisUntilFinished % 1000 > 0 ? (millisUntilFinished / 1000) + 1 : millisUntilFinished / 1000;
                    DebugLog.logD("TimerWalkManager ", "onTick =" + remainingSeconds);
                    timerRunning = true;
                }

                @Override
                public void onFinish() {
                    DebugLog.logD("TimerWalkManager ", "onFinish =" + remainingSeconds);
                    // Cleared so the next start builds a new timer.
                    countDownTimer = null;
                    remainingSeconds = 0;
                    timerRunning = false;
                    // Persists 0 under the held userId, so onLogin and getBoxTime do not restart
                    // the finished count.
                    saveTimer(getTimerKey(userId));
                }
            };

        }
        if (countDownTimer != null) {
            countDownTimer.start();
        }

    }

    /**
     * Unlike TimerRecorder.stopCount, this also clears timerRunning, so getBoxTime may restart a
     * positive count afterwards.
     */
    public void stopCount() {
        if (!Login.checkSessionValid()) {
            return;
        }
        if (countDownTimer == null) {
            return;
        }

        countDownTimer.cancel();
        timerRunning = false;
    }
}
