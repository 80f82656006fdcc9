/*
 * A bound service that takes messages from another process through a Messenger whose handler runs
 * on its own HandlerThread. Message 1 is a handshake: the sender's replyTo is kept and answered
 * with message 2. Message 1000 carries a push. On the main thread its receiver and activity class
 * names are resolved, the push goes to PushManager, and the push counter goes up by one. onBind
 * returns the binder only after onCreate has made it, and onDestroy stops the thread and drops the
 * messenger.
 */
package com.taobao.live.pushsdk.internal;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taobao.live.base.log.TaoLog;
import com.taobao.live.pushsdk.PushCounterManager;
import com.taobao.live.pushsdk.PushManager;

/**
 * <p>
 * 主进程推送服务
 */
public class TaoLivePushService extends Service {

    /**
     * This is created in onCreate and cleared in onDestroy. onBind returns null while it is unset.
     */
    private Messenger serviceMessenger;

    private Handler mainHandler;

    private class ReceiveHandler extends Handler {
        public ReceiveHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    Bundle data = message.getData();
                    if (data != null) {
                        TaoLog.Logi("PushSdk", "receive push process msg: " + data.getString("msg"));
                    }
                    // The sender's reply Messenger is stored in the field, replacing any earlier
                    // one, and the local copy is then used to answer.
                    replyMessenger = message.replyTo;
                    Messenger replyMessenger = TaoLivePushService.this.replyMessenger;
                    if (replyMessenger != null) {
                        TaoLog.Logi("PushSdk", "send to channel push service");
                        Message msg = Message.obtain();
                        msg.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", "main process--ok,got it, connection finish establishing");
                        msg.setData(bundle);
                        try {
                            // Sending to a process that has gone away throws. The error is logged
                            // and the handshake goes unanswered.
                            replyMessenger.send(msg);
                        } catch (Throwable t) {
                            TaoLog.Loge("PushSdk", "send message failed: ", t);
                        }
                    }
                    break;
                case 1000:
                    TaoLog.Logv("PushSdk", "receive push process push message");

                    final Bundle pushMsgBundle = message.getData();
                    // A push without data, or with neither class name, is dropped before anything
                    // reaches the main thread.
                    if (pushMsgBundle == null) {
                        return;
                    }
                    final String receiverClassName = pushMsgBundle.getString("receiver_class_name");
                    final String activityClassName = pushMsgBundle.getString("activity_class_name");
                    TaoLog.Logi("PushSdk", "receive channel process push msg");
                    if (TextUtils.isEmpty(receiverClassName) && TextUtils.isEmpty(activityClassName)) {
                        return;
                    }

                    Handler mainHandler = TaoLivePushService.this.mainHandler;
                    if (mainHandler == null) {
                        return;
                    }

                    // Class loading and dispatch run on the main looper, not on the handler
                    // thread, so PushManager and the counter are called from the main thread.
                    mainHandler.post(new SafeRunnable() {
                        @Override
                        public void runSafely() throws ClassNotFoundException {
                            // A blank name gives a null class, so a push may name only a receiver
                            // or only an activity. An unknown name throws ClassNotFoundException
                            // out of runSafely.
                            Class receiver = TextUtils.isEmpty(receiverClassName) ? null : getClass().getClassLoader().loadClass(receiverClassName);
                            Class activity = TextUtils.isEmpty(activityClassName) ? null : getClass().getClassLoader().loadClass(activityClassName);
                            Intent data = new Intent();
                            // Only the id and body strings are copied into the Intent; no other
                            // bundle entries are passed on.
                            data.putExtra("id", pushMsgBundle.getString("id"));
                            data.putExtra("body", pushMsgBundle.getString("body"));

                            PushManager.getInstance().handlePush(TaoLivePushService.this, data, receiver, activity);

                            //通知自建角标数+1
                            PushCounterManager.getInstance().addCount(TaoLivePushService.this, 1);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    private Messenger replyMessenger = null;

    private HandlerThread handlerThread;

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        if (serviceMessenger == null) {
            // Incoming messages are handled on this thread, so the binder calls do not run on the
            // main thread.
            handlerThread = new HandlerThread("MainPushProcess");
            handlerThread.start();
            serviceMessenger = new Messenger(new ReceiveHandler(handlerThread.getLooper()));
        }
        TaoLog.Logi("PushSdk", "main process:push service is create");

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        TaoLog.Logi("PushSdk", "main process:push service is bind");

        if (serviceMessenger != null) {
            return serviceMessenger.getBinder();
        }
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        TaoLog.Logi("PushSdk", "main process:push service is unbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        TaoLog.Logi("PushSdk", "main process:push service is destroy");
        serviceMessenger = null;
        if (handlerThread != null) {
            // quit discards messages still waiting on this thread. Pushes already posted to the
            // main handler still run.
            handlerThread.quit();
            handlerThread = null;
        }
        super.onDestroy();
    }
}
