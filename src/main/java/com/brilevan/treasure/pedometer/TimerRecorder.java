/*
 * Tracks a countdown in seconds for one biz and the logged-in user, and persists it in DataStore
 * under "timer_seg". setBoxTime takes a JSON model, starts a TickCountDownTimer whose ticks
 * rewrite remainingSeconds, and stores the model together with a server start time and a round
 * length. getBoxTime returns JSON. For type "duration" it derives the remaining time from the
 * stored server start time; otherwise it reports the live count and restarts it from storage when
 * it has run out. The manager forwards login, logout, foreground and background events. Background
 * saves the count and cancels the timer, and foreground reloads the count and restarts or resets
 * the timer. Every storage key combines the user id and biz, so changing either moves all reads
 * and writes to different entries.
 */
package com.brilevan.treasure.pedometer;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.brilevan.treasure.base.service.ServiceContext;
import com.taobao.login4android.Login;

import app.boot.DataStore;
import app.boot.DebugLog;
import app.boot.TimeService;

public class TimerRecorder {

    /**
     * -1 means no count has been set or loaded, and 0 means the count has finished. startCount
     * creates no timer while this is 0.
     */
    private long remainingSeconds = -1;
    /**
     * Set by startCount. onFinish sets it back to null; cancel alone leaves it non-null.
     */
    private TickCountDownTimer countDownTimer;
    private String serviceTime = "";
    private String userId;
    private long startTime = -1;
    /**
     * Set on every tick and cleared in onFinish. getBoxTime checks it before restarting from a
     * stored value.
     */
    private boolean timerRunning = false;
    /**
     * The last model that was set or loaded. saveTimer rewrites its time from remainingSeconds,
     * and its type decides whether foreground and background events are ignored.
     */
    private TLGoldTimerJsModel timerModel = null;
    /**
     * Part of every storage key. setBoxTime and getBoxTime overwrite it with the biz from their
     * payload.
     */
    private String biz = "";

    public TimerRecorder(String biz) {
        this.biz = biz;
    }

    public void onLogin() {
        userId = Login.getUserId();
        // Reset before loading so a count from the previous user is not carried over. If nothing
        // is stored it stays -1, and startCount runs whatever the load returned.
        remainingSeconds = -1;
        loadTimerFromLocal(userId);
        startCount();

        DebugLog.logI("TimerRecorder ", "login success ," + userId + ", "
                + ",biz = " + biz + ", " + remainingSeconds);
    }

    public void onLogout() {
        DebugLog.logI("TimerRecorder ", "logout ," + userId + ", " + remainingSeconds + ", "
                + (countDownTimer == null) + ",biz = " + biz);
        // Saves under the userId held from the last login, setBoxTime or getBoxTime rather than
        // the session's user. saveTimer skips when there is no model or the key is empty.
        saveTimer(getTimerKey(userId));

        if (countDownTimer == null) {
            return;
        }
        countDownTimer.cancel();
    }

    public void onForeground() {
        if (!Login.checkSessionValid()) {
            return;
        }
        // Duration boxes are timed from the stored server start time in getBoxTime, so the local
        // ticker is neither paused nor resumed for them.
        if (timerModel != null && "duration".equalsIgnoreCase(timerModel.type)) {
            return;
        }
        // Reloads the count that pauseCount saved on background. On a miss timerModel becomes null
        // and remainingSeconds keeps its value.
        loadTimerFromLocal(Login.getUserId());
        DebugLog.logI("TimerRecorder ", "onForeground =" + remainingSeconds + ",biz = " + biz);
        // With no timer a new one is created; otherwise reset restarts the existing one from the
        // reloaded seconds.
        if (countDownTimer == null) {
            startCount();
        } else {
            resumeCount();
        }
    }

    public void onBackground() {
        if (!Login.checkSessionValid()) {
            return;
        }
        if (timerModel != null && "duration".equalsIgnoreCase(timerModel.type)) {
            return;
        }

        DebugLog.logI("TimerRecorder ", "onBackground =" + remainingSeconds + ",biz = " + biz);

        // pauseCount saves the current count before it cancels the timer.
        pauseCount();
    }

    /**
     * Returns the stored seconds, or -1 when no model is stored for this user and biz. A hit
     * replaces both timerModel and remainingSeconds. A miss sets timerModel to null and leaves
     * remainingSeconds unchanged. A non-numeric stored time makes Long.parseLong throw.
     */
    private long loadTimerFromLocal(String userId) {

        String timerInfo = DataStore.getString("timer_seg",
                                               buildTimerKey(userId));
        timerModel = JSON.parseObject(timerInfo, TLGoldTimerJsModel.class);

        if (timerModel == null) {
            return -1;
        }
        remainingSeconds = Long.parseLong(timerModel.time);

        DebugLog.logI("TimerRecorder ",
                      "getTimerFromLocal =" + remainingSeconds + ",biz = " + biz);
        return remainingSeconds;
    }

    /**
     * Copies the current remainingSeconds into the model's time and stores the whole model as
     * JSON. Does nothing when there is no model or no key.
     */
    private void saveTimer(String timerKey) {

        if (timerModel == null || TextUtils.isEmpty(timerKey)) {
            return;
        }

        timerModel.time = remainingSeconds + "";
        DataStore.putString("timer_seg", timerKey,
                            JSON.toJSONString(timerModel));
    }

    private String getCurrentTimerKey() {
        // Returns an empty key without a valid session, and updateElapseTime then skips saving.
        if (!Login.checkSessionValid()) {
            return "";
        }
        return buildTimerKey(Login.getUserId());
    }

    private String getTimerKey(String userId) {
        return buildTimerKey(userId);
    }

    /**
     * For example, user id 42 and biz walk give "TIMER_RECORDER_42_walk". An empty user id gives
     * "", which callers treat as having no key.
     */
    private String buildTimerKey(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            return "TIMER_RECORDER_"
                    + userId + "_" + biz;
        }
        return "";
    }

    /**
     * Uses the same user and biz shape as buildTimerKey, but with a SERVICE_ prefix. The entry
     * holds only the serviceTime string.
     */
    private String buildServiceKey(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            return "TIMER_RECORDER_SERVICE_"
                    + userId + "_" + biz;
        }
        return "";
    }

    public void setBoxTime(String timerInfo) {
        boolean isLogin = Login.checkSessionValid();
        if (!isLogin) {
            return;
        }

        // Kept for logout and onFinish, which save under this id rather than asking the session.
        userId = Login.getUserId();

        try {
            // Bad JSON, a null model or a non-numeric time throws here or on the next line. The
            // rest of the try block is then skipped, but updateElapseTime below still saves
            // whatever model is held.
            timerModel = JSON.parseObject(timerInfo, TLGoldTimerJsModel.class);
            remainingSeconds = Long.parseLong(timerModel.time);
            serviceTime = timerModel.serviceTime;
            // Replaced before any key is built, so the service key, the duration keys and the
            // saved model all use the payload's biz.
            biz = timerModel.biz;
            saveServiceTime(buildServiceKey(userId));
            DebugLog.logI("TimerRecorder ", "setBoxTime =" + remainingSeconds);
            startCount();

            // The value is treated as milliseconds, since getBoxTime divides the difference by
            // 1000 to get seconds.
            long serverStartTime = ServiceContext.getInstance()
                    .getService(TimeService.class).currentTime();
            DataStore.putLong("timer_seg",
                              getCurrentTimerKey() + "_duration", serverStartTime);
            // Stores the round length as the raw time string. getBoxTime later subtracts the
            // elapsed seconds from it.
            DataStore.putString("timer_seg",
                                getCurrentTimerKey() + "_duration_round",
                                timerModel.time);

        } catch (Exception e) {
            DebugLog.logE("TimerRecorder ", "parse box params error", e);
        }

        // Persists the model with the newly set remainingSeconds under the current session's key.
        updateElapseTime();
    }

    private void saveServiceTime(String timerKey) {
        DataStore.putString("timer_seg", timerKey, serviceTime);
    }

    private String getServiceTime() {
        // Falls back to the session's user when no id has been held yet.
        if (TextUtils.isEmpty(userId)) {
            userId = Login.getUserId();
        }
        return DataStore.getString("timer_seg", buildServiceKey(userId));
    }

    /**
     * Saves only with a valid session and a non-empty key, using the current session's user rather
     * than the held userId.
     */
    private void updateElapseTime() {
        if (!Login.checkSessionValid()) {
            return;
        }

        String timerKey = getCurrentTimerKey();

        if (TextUtils.isEmpty(timerKey)) {
            return;
        }

        DebugLog.logI("TimerRecorder ", "updateElapseTime ="
                + timerKey + ": " + remainingSeconds);
        saveTimer(timerKey);
    }

    /**
     * Without a session the reply is a blank model with time "-1".
     */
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
            // Overwrites biz before the key is built, so the lookups below use the requested biz.
            biz = timerModelNeedGet.biz;
            timerKey = buildTimerKey(Login.getUserId());
        } catch (Exception e) {
            DebugLog.logE("TimerRecorder ", "getBoxTime error", e);
        }

        // The key is still empty when the parse threw or the user id is empty.
        if (TextUtils.isEmpty(timerKey)) {
            TLGoldTimerJsModel timerModel = new TLGoldTimerJsModel();
            timerModel.time = "-1";
            return JSON.toJSONString(timerModel);
        }
        if (timerModel == null) {
            timerModel = new TLGoldTimerJsModel();
        }
        // When the request parsed to null, the held model is returned unchanged.
        if (timerModelNeedGet != null) {
            timerModel.serviceTime = getServiceTime();
            timerModel.round = timerModelNeedGet.round;
            timerModel.biz = timerModelNeedGet.biz;
            timerModel.type = timerModelNeedGet.type;
            // The remaining time is the stored round minus the whole seconds since the stored
            // server start, floored at 0. For example, round "600", start 1000000 ms and now
            // 1090500 ms give a gap of 90 s and time "510".
            if ("duration".equalsIgnoreCase(timerModelNeedGet.type)) {
                DebugLog.logI("TimerRecorder ", "getBoxTime type =duration");
                long lastDurationTime = DataStore.getLong(
                        "timer_seg",
                        getCurrentTimerKey() + "_duration",
                        0);
                long currentTime = ServiceContext.getInstance()
                        .getService(TimeService.class).currentTime();
                // 0 is the default passed to getLong, so no start time has been recorded and the
                // local count is reported instead.
                if (lastDurationTime == 0) {
                    timerModel.time = String.valueOf(remainingSeconds);
                } else {
                    // seconds elapsed since the round was started
                    int gapTime = (int) ((currentTime - lastDurationTime) / 1000);
                    String roundTimeStr = DataStore.getString(
                            "timer_seg",
                            getCurrentTimerKey()
                                    + "_duration_round");
                    timerModel.time = String.valueOf(computeRemaining(roundTimeStr, gapTime));
                    DebugLog.logI("TimerRecorder ", "getBoxTime duration time =" + timerModel.time);
                }
            } else {
                timerModel.time = String.valueOf(remainingSeconds);
                if (remainingSeconds <= 0) {
                    // On a hit this replaces timerModel, so the reply becomes the stored model
                    // with its stored time, and the round, biz and type set above are dropped. On
                    // a miss timerModel becomes null and the reply has time -1.
                    long result = loadTimerFromLocal(userId);
                    if (result > 0 && !timerRunning) {
                        remainingSeconds = result;
                        startCount();
                    }
                } else if (countDownTimer == null) {
                    startCount();
                }
            }
        }

        // Nothing stored for this biz: the load above left no model.
        TLGoldTimerJsModel answer = timerModel;
        if (answer == null) {
            answer = new TLGoldTimerJsModel();
            answer.time = "-1";
        }
        String data = JSON.toJSONString(answer);
        DebugLog.logI("TimerRecorder ", "getBoxTime =" + data);
        return data;
    }

    /**
     * Parses the round as an int, subtracts delta and floors the result at 0; for example "30"
     * with 45 gives 0. A null or non-integer round returns 0.
     */
    private long computeRemaining(String timer, long delta) {
        try {
            int times = Integer.parseInt(timer);
            times = times - (int) delta;
            times = Math.max(times, 0);
            return times;
        } catch (Exception e) {
            DebugLog.logE("TimerRecorder ", "getBoxTime format error", e);
        }
        return 0;
    }

    /**
     * Does nothing without a valid session. Otherwise it cancels any running timer and builds a
     * new one for remainingSeconds times 1000 ms with a 1000 ms interval. For a count of 0 no
     * timer is created and countDownTimer stays null.
     */
    public void startCount() {
        if (!Login.checkSessionValid()) {
            return;
        }
        stopCount();
        countDownTimer = null;
        DebugLog.logI("TimerRecorder ", "startCount =" + remainingSeconds);
        if (countDownTimer == null && remainingSeconds != 0) {
            countDownTimer = new TickCountDownTimer(remainingSeconds * 1000, 1000, true) {

                // Ticks every 1000 ms. Example: millisUntilFinished = 4500 gives 5 s and millisUntilFinished = 4000 gives 4 s.
                @Override
                public void onTick(long millisUntilFinished) {
                    // round the remaining milliseconds up to whole seconds
                    remainingSeconds = millisUntilFinished % 1000 > 0 ? (millisUntilFinished / 1000) + 1 : millisUntilFinished / 1000;
                    DebugLog.logD("TimerRecorder ", "onTick =" + remainingSeconds);
                    timerRunning = true;
                }

                @Override
                public void onFinish() {
                    DebugLog.logD("TimerRecorder ", "onFinish =" + remainingSeconds);
                    // Cleared so that getBoxTime and onForeground build a new timer next time
                    // instead of resetting a finished one.
                    countDownTimer = null;
                    remainingSeconds = 0;
                    timerRunning = false;
                    // Persists 0 under the held userId, so a later load does not restart the
                    // finished count.
                    saveTimer(getTimerKey(userId));
                }
            };

        }
        if (countDownTimer != null) {
            countDownTimer.start();
        }

    }

    /**
     * Restarts the existing timer from the current remainingSeconds, using the same arguments
     * startCount passes to the constructor.
     */
    public void resumeCount() {
        if (!Login.checkSessionValid()) {
            return;
        }
        if (countDownTimer == null) {
            return;
        }
        countDownTimer.reset(remainingSeconds * 1000, 1000, true);
    }

    /**
     * Saves before cancelling, so the stored value matches the last tick.
     */
    public void pauseCount() {
        if (!Login.checkSessionValid()) {
            return;
        }
        if (countDownTimer == null) {
            return;
        }
        updateElapseTime();
        countDownTimer.cancel();
    }

    /**
     * Only cancels; countDownTimer and timerRunning keep their values.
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
