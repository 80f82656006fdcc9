/*
 * Keeps a per-user countdown in seconds, which callers read and set as JSON through getBoxTime and
 * setBoxTime, and stores it in DataStore across logins and restarts. remainingTime holds the
 * seconds left and model holds the last parsed record. The record is saved as JSON under
 * "TIMER_MANAGER_" plus the user id, and the server time under a separate key. A
 * TickCountDownTimer drives the count: startCount rebuilds it from remainingTime, each tick writes
 * back the seconds rounded up, and onFinish sets 0 and saves. Login and logout broadcasts and app
 * foreground and background events, subscribed in the constructor of the eager singleton, load,
 * restart, pause or save this state. Most entry points return early without a valid session.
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
import app.boot.AppLog;
import app.boot.DataStore;

public class TimerManager {

    /**
     * Built when the class loads; instance field initializers run before the constructor body, so
     * loginReceiver and foregroundListener are already set when they are registered.
     */
    private static TimerManager instance = new TimerManager();

    /**
     * DataStore segment holding both the timer record and the server-time entry for each user.
     */
    public static final String TIMER_SEG = "timer_seg";

    private TickCountDownTimer countDownTimer;

    /**
     * Seconds left: -1 when no record was loaded, 0 once finished. Multiplied by 1000 for the
     * timer.
     */
    private long remainingTime = -1;
    /**
     * User the in-memory state belongs to; handleLogout saves under this cached id instead of
     * asking Login.
     */
    private String userId;

    private String serviceTime = "";
    /**
     * True from the first tick until onFinish; getBoxTime checks it before starting from a stored
     * value.
     */
    private boolean tickStarted = false;
    /**
     * Last record from storage or setBoxTime; saveTimerToLocal writes nothing while this is null.
     */
    private TLGoldTimerJsModel model = null;

    private TimerManager() {
        LoginBroadcastHelper.registerLoginReceiver(AppContext.getInstance().getContext(), loginReceiver);
        AppLifecycleTracker.getInstance().registerAppStateListener(foregroundListener);
    }

    public static TimerManager getInstance() {
        return instance;
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("NOTIFY_LOGIN_SUCCESS".equalsIgnoreCase(intent.getAction())) {
                handleLogin();
            } else if ("NOTIFY_LOGOUT".equalsIgnoreCase(intent.getAction())) {
                handleLogout();
            }
        }
    };

    private AppLifecycleTracker.AppStateListener foregroundListener = new AppLifecycleTracker.AppStateListener() {


        @Override
        public void onForeground(Activity activity) {
            if (!Login.checkSessionValid()) {
                return;
            }
            // Reloading the value saved by onBackground means time spent in the background is not
            // counted.
            loadTimerFromLocal(Login.getUserId());
            AppLog.logInfo("TimerManager ", "onForeground =" + remainingTime);
            // With nothing stored, remainingTime is -1, so startCount builds a -1000 ms timer
            // whose start calls onFinish at once; that sets 0, and nothing is saved because model
            // is null.
            if (countDownTimer == null) {
                //没有初始化
                startCount();
            } else {
                //正常流程
                resumeCount();
            }

        }

        @Override
        public void onBackground(Activity activity) {
            if (!Login.checkSessionValid()) {
                return;
            }
            AppLog.logInfo("TimerManager ", "onBackground =" + remainingTime);
            // pauseCount saves the seconds left before cancelling.
            pauseCount();
        }
    };

    /**
     * Saves under the cached userId, then cancels. countDownTimer stays set, so the next
     * foreground goes through resumeCount.
     */
    private void handleLogout() {
        AppLog.logInfo("TimerManager ", "logoutSuccess: mUserId = " + userId + ", " + remainingTime + ", " + (countDownTimer == null));
        // log out需要存储时间
        saveTimerToLocal(getTimerKey(userId));
        if (countDownTimer == null) {
            return;
        }
        countDownTimer.cancel();
    }

    /**
     * Loads the new user's record and counts from it; without a record the timer finishes at once,
     * as in onForeground.
     */
    private void handleLogin() {
        userId = Login.getUserId();
        loadTimerFromLocal(userId);
        startCount();
        AppLog.logInfo("TimerManager ", "login success ," + userId + ", " + remainingTime);
    }

    /**
     * Replaces both model and remainingTime with the stored record, and returns the seconds it
     * loaded, or -1 when no record parses.
     */
    private long loadTimerFromLocal(String userId) {
        String key = "TIMER_MANAGER_" + userId;
        String timerStr = DataStore.getString(TIMER_SEG, key);
        model = JSON.parseObject(timerStr, TLGoldTimerJsModel.class);
        if (model == null) {
            remainingTime = -1;
            return -1;
        }
        remainingTime = Long.parseLong(model.time);
        AppLog.logInfo("TimerManager ", "getTimerFromLocal =" + remainingTime);
        return remainingTime;
    }

    /**
     * Writes the whole model with time replaced by the live remainingTime; an empty key, which
     * buildTimerKey returns for an empty id, skips the write.
     */
    private void saveTimerToLocal(String key) {
        if (model == null || TextUtils.isEmpty(key)) {
            return;
        }
        model.time = String.valueOf(remainingTime);
        DataStore.putString(TIMER_SEG, key, JSON.toJSONString(model));
    }

    private String getCurrentTimerKey() {
        if (!Login.checkSessionValid()) {
            return "";
        }
        String userIdStr = Login.getUserId();
        return buildTimerKey(userIdStr);
    }

    private String getTimerKey(String userId) {
        return buildTimerKey(userId);
    }

    /**
     * An empty id yields an empty key, which makes saveTimerToLocal and syncElapsedTime skip the
     * write.
     */
    private String buildTimerKey(String userId) {
        return TextUtils.isEmpty(userId) ? "" : "TIMER_MANAGER_" + userId;
    }

    private String buildServiceKey(String userId) {
        return TextUtils.isEmpty(userId) ? "" : "TIMER_MANAGER_SERVICE_" + userId;
    }

    /**
     * Parses the caller's JSON, takes its time as the new seconds left (for example "90" gives a
     * 90000 ms timer), stores its server time and restarts the count. On a parse or number error
     * the error is logged and the count is not restarted. syncElapsedTime then saves the record
     * either way.
     */
    public void setBoxTime(String jsonStr) {

        if (!Login.checkSessionValid()) {
            return;
        }

        userId = Login.getUserId();

        try {
            model = JSON.parseObject(jsonStr, TLGoldTimerJsModel.class);
            remainingTime = Long.parseLong(model.time);
            serviceTime = model.serviceTime;
            saveServiceTime(buildServiceKey(userId));
            AppLog.logInfo("TimerManager ", "setBoxTime =" + remainingTime);
            startCount();
        } catch (Exception e) {
            AppLog.logError("TimerManager ", "parse box params error", e);
        }

        syncElapsedTime();
    }

    private void saveServiceTime(String userIdTag) {
        DataStore.putString(TIMER_SEG, userIdTag, serviceTime);
    }

    /**
     * Falls back to the logged-in id when no user is cached.
     */
    private String loadServiceTime() {
        if (TextUtils.isEmpty(userId)) {
            userId = Login.getUserId();
        }
        return DataStore.getString(TIMER_SEG, buildServiceKey(userId));
    }

    /**
     * Saves the current record under the logged-in user's key.
     */
    private void syncElapsedTime() {
        if (!Login.checkSessionValid()) {
            return;
        }

        String key = getCurrentTimerKey();
        if (!TextUtils.isEmpty(key)) {
            AppLog.logInfo("TimerManager ", "updateElapseTime =" + key + ": " + remainingTime);
            saveTimerToLocal(key);
        }
    }

    /**
     * Returns the current record as JSON, with time set to the live seconds and round copied from
     * the request. Without a session, or when parsing the request throws, it returns a record
     * whose only set field is time "-1".
     */
    public String getBoxTime(String jsStr) {
        if (!Login.checkSessionValid()) {
            //未登录
            TLGoldTimerJsModel emptyModel = new TLGoldTimerJsModel();
            emptyModel.time = "-1";
            return JSON.toJSONString(emptyModel);
        }
        userId = Login.getUserId();
        TLGoldTimerJsModel requestModel = null;

        String key = "";

        try {
            requestModel = JSON.parseObject(jsStr, TLGoldTimerJsModel.class);
            key = "TIMER_MANAGER_" + Login.getUserId();
        } catch (Exception e) {
            AppLog.logError("TimerManager ", "getBoxTime error", e);
        }

        if (TextUtils.isEmpty(key)) {
            TLGoldTimerJsModel emptyModel = new TLGoldTimerJsModel();
            emptyModel.time = "-1";
            return JSON.toJSONString(emptyModel);
        }
        //如果内存没有计时 先尝试本地文件
        if (remainingTime <= 0) {
            // Reached when nothing is counting in memory (-1 or 0). A positive stored value
            // restarts the count unless ticks are still being delivered.
            long remainingTimeLocal = loadTimerFromLocal(userId);
            if (remainingTimeLocal > 0 && !tickStarted) {
                remainingTime = remainingTimeLocal;
                startCount();
            }
        } else if (countDownTimer == null) {
            // Starts a timer only when none exists, so polling does not reset the countdown.
            startCount();
        }

        // Ensures there is something to serialize even when no record was stored or set.
        if (model == null) {
            model = new TLGoldTimerJsModel();
        }
        // Only a parsed request refreshes these fields; otherwise the record goes out as last
        // stored.
        if (requestModel != null) {
            model.serviceTime = loadServiceTime();
            model.round = requestModel.round;
            model.time = String.valueOf(remainingTime);
        }

        String callBackStr = JSON.toJSONString(model);
        AppLog.logInfo("TimerManager ", "getBoxTime =" + callBackStr);
        return callBackStr;
    }

    /**
     * Cancels any running timer and builds a new one from remainingTime, with one-second ticks
     * aligned to the interval; with remainingTime 0 no timer is built and countDownTimer stays
     * null.
     */
    public void startCount() {
        if (!Login.checkSessionValid()) {
            return;
        }

        stopCount();
        countDownTimer = null;
        AppLog.logInfo("TimerManager ", "startCount =" + remainingTime);

        if (countDownTimer == null && remainingTime != 0) {
            countDownTimer = new TickCountDownTimer(remainingTime * 1000, 1000, true) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long seconds = millisUntilFinished / 1000;
                    // Rounds a partial second up: 59300 ms left gives 60, 59000 gives 59. With
                    // aligned ticks the last tick shows 1, and onFinish follows a full second
                    // later.
                    remainingTime = millisUntilFinished % 1000 > 0 ? seconds + 1 : seconds;
                    AppLog.logDebug("TimerManager ", "onTick =" + remainingTime);
                    tickStarted = true;
                }

                @Override
                public void onFinish() {
                    AppLog.logDebug("TimerManager ", "onFinish =" + remainingTime);
                    // Cleared so the next foreground or getBoxTime builds a new timer instead of
                    // resetting the finished one.
                    countDownTimer = null;
                    remainingTime = 0;
                    tickStarted = false;
                    saveTimerToLocal(getTimerKey(userId));
                }
            };
        }
        if (countDownTimer != null) {
            countDownTimer.start();
        }

    }

    /**
     * Restarts the existing timer from remainingTime through reset; for example, 45 seconds
     * becomes a fresh 45000 ms countdown.
     */
    public void resumeCount() {
        if (!Login.checkSessionValid()) {
            return;
        }
        if (countDownTimer == null) {
            return;
        }
        countDownTimer.reset(remainingTime * 1000, 1000, true);
    }

    public void pauseCount() {
        if (!Login.checkSessionValid()) {
            return;
        }
        if (countDownTimer == null) {
            return;
        }
        syncElapsedTime();
        countDownTimer.cancel();
    }

    /**
     * Only cancels; unlike onFinish, it keeps the timer object, which startCount discards right
     * after.
     */
    public void stopCount() {
        if (!Login.checkSessionValid()) {
            return;
        }

        if (countDownTimer == null) {

            return;

        }
        countDownTimer.cancel();
    }
}
