/*
 * Routes incoming push intents either to a bound service or to local display. In the receiving
 * process, receivePush binds a service resolved by action and forwards each intent's extras to it
 * as a Messenger message, queuing intents in pendingIntents until onServiceConnected drains them.
 * In the displaying process, handlePush parses the JSON body on a pool thread and hands the model
 * to the main-thread handler. From there it goes to a time filter with a delay queue, a banner
 * check, or dispatchPush. dispatchPush tries an in-app popup on the activity that
 * ActivityLifecycleTracker recorded as resumed, and otherwise posts a system notification.
 * Connection state lives in serviceMessenger, binding and connected, which bind, unbind and the
 * connection callbacks set and reset together.
 */
package com.taobao.live.pushsdk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.taobao.live.base.TaoLiveContext;
import com.taobao.live.base.log.TLLog;
import com.taobao.live.base.orange.TaoLiveOrangeFacade;
import com.taobao.live.base.service.api.ILiveCommonService;
import com.taobao.live.base.support.ThreadPoolUtil;
import com.taobao.live.base.ut.UTReport;
import com.taobao.live.pushsdk.internal.CompositeFilter;
import com.taobao.live.pushsdk.internal.InternalPushManager;
import com.taobao.live.pushsdk.internal.NotificationChannelHelper;
import com.taobao.live.pushsdk.internal.NotificationListener;
import com.taobao.live.pushsdk.internal.PushActionCallback;
import com.taobao.live.pushsdk.internal.PushNotifier;
import com.taobao.live.pushsdk.internal.PushStateListener;
import com.taobao.live.pushsdk.internal.SafeRunnable;
import com.taobao.live.pushsdk.internal.ShowTimeFilter;
import com.taobao.live.pushsdk.model.PushBody;
import com.taobao.live.pushsdk.model.PushIntentInfo;
import com.taobao.live.pushsdk.model.PushLimit;
import com.taobao.live.pushsdk.model.PushModel;
import com.taobao.live.pushsdk.util.PushSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.boot.BannerQueue;

public class PushManager {
    /**
     * SEND_MESSAGE_CODE tags the one handshake message sent after connecting, RECEIVE_MESSAGE_CODE
     * is the only code PushMessageHandler reacts to, and SEND_MAIN_PROCESS_TO_SHOW_PUSH tags every
     * forwarded push.
     */
    public static final int SEND_MESSAGE_CODE = 1;
    public static final int RECEIVE_MESSAGE_CODE = 2;
    public static final int SEND_MAIN_PROCESS_TO_SHOW_PUSH = 1000;
    public static final String NOTIFICATION_ID = "com.taobao.live.notification.notificationId";
    public static final String LOG_TAG = "PushSdk";
    /**
     * Bundle keys under which sendToMainProcess adds the receiver and launch activity class names
     * next to the intent's own extras.
     */
    public static final String RECEIVER_CLASS_NAME = "receiver_class_name";
    public static final String ACTIVITY_CLASS_NAME = "activity_class_name";
    /**
     * Written on resume and cleared on pause by ActivityLifecycleTracker. It is held weakly, so
     * getCurrentActivity can return null at any time.
     */
    WeakReference<Activity> currentActivity;
    private final String serviceAction = "com.taobao.live.PushService";
    /**
     * Bound to the main looper, so parse results, queued-banner drains, close tasks and the
     * four-argument onDismiss callback all run on the main thread.
     */
    private final Handler handler;
    private final BannerQueue bannerQueue;
    /**
     * Ids of posted notifications that carry FLAG_ONGOING_EVENT; writers synchronize on the list
     * itself.
     */
    private final List<Integer> notificationIds;
    private final PushNotifier notifier;
    private final InternalPushManager internalManager;
    private final CompositeFilter filter;
    private final ServiceConnection bindConnection;
    /**
     * Intents received while no service messenger exists. They are drained in FIFO order by
     * onServiceConnected or by the next receivePush that finds a connection.
     */
    private final Queue<PushIntentInfo> pendingIntents;
    private final AtomicBoolean connected;
    /**
     * Holds at most one scheduled CloseTask, so repeated resumes within the delay schedule only a
     * single run.
     */
    private final AtomicReference<CloseTask> closeTask;
    /**
     * Non-null only between onServiceConnected and an unbind or disconnect; receivePush treats
     * null as not connected.
     */
    private Messenger serviceMessenger = null;
    private PushMessageHandler messageHandler;
    private Messenger replyMessenger;
    /**
     * True from just before bindService until a disconnect, an unbind or a failed bind. While it
     * is set, receivePush only queues intents and does not bind again.
     */
    private volatile boolean binding;

    private PushManager() {
        this.handler = new Handler(Looper.getMainLooper());
        this.bannerQueue = new BannerQueue();
        this.notificationIds = new ArrayList<>();
        this.notifier = new PushNotifier();
        this.internalManager = new InternalPushManager();
        this.filter = new CompositeFilter();
        // ShowTimeFilter is the only filter installed, and handlePush consults it only when the
        // push strategy switch is on.
        this.filter.addFilter(new ShowTimeFilter());
        this.bindConnection = new BindConnection();
        this.pendingIntents = new ConcurrentLinkedQueue<>();
        this.connected = new AtomicBoolean(false);
        this.closeTask = new AtomicReference<>();
        this.binding = false;
    }

    /**
     * Created on first call through the holder class; class initialization guarantees a single
     * instance.
     */
    public static PushManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Does nothing unless a connection completed. Afterwards all three connection fields are
     * reset, so the next receivePush binds again.
     */
    public void unbind(Context context) {
        if (bindConnection != null && context != null && serviceMessenger != null) {

            try {
                // A failure here is only logged; the state below is reset either way.
                context.unbindService(bindConnection);
            } catch (Throwable throwable) {
                TLLog.e(LOG_TAG, "", throwable);
            }
            serviceMessenger = null;
            binding = false;
            connected.set(false);
        }
    }

    /**
     * Resolves the service by action first so the intent can be made explicit with the resolved
     * package and class. It returns false without binding when nothing resolves or either name is
     * empty.
     */
    public boolean bind(Context context) {
        Intent intent = new Intent();
        intent.setAction(serviceAction);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        PackageManager pm = context.getPackageManager();
        ResolveInfo info;
        try {
            info = pm.resolveService(intent, 0);
        } catch (Throwable t) {
            TLLog.e(LOG_TAG, "", t);
            AppMonitor.Counter.commit(LOG_TAG, "bindMainProcessError", 1);
            return false;
        }
        if (info != null && info.serviceInfo != null) {
            String packageName = info.serviceInfo.packageName;
            String className = info.serviceInfo.name;

            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {

                ComponentName componentName = new ComponentName(packageName, className);
                intent.setComponent(componentName);
                try {
                    TLLog.i(LOG_TAG, "客户端调用bindService方法");
                    // Set before the call so receivePush calls arriving while the connection is
                    // pending queue their intents; receivePush clears it itself when this method
                    // returns false.
                    binding = true;
                    return context.bindService(intent, bindConnection, Context.BIND_AUTO_CREATE);
                } catch (Throwable t) {
                    TLLog.e(LOG_TAG, "", t);
                    AppMonitor.Counter.commit(LOG_TAG, "bindMainProcessError", 1);
                    return false;
                }
            } else {
                AppMonitor.Counter.commit(LOG_TAG, "bindMainProcessError", 1);
                return false;
            }
        } else {
            // No matching service: false is returned without the monitor count the other failure
            // paths commit.
            return false;
        }
    }

    public void receivePush(Context context, Intent intent, Class<? extends BroadcastReceiver> receiver, Class<? extends Activity> launchActivity) {
        // The reply thread is created once and never quit. It must exist before binding, since
        // onServiceConnected builds replyMessenger from it and gives up when it is null.
        if (messageHandler == null) {
            HandlerThread handlerThread = new HandlerThread("PushProcess");
            handlerThread.start();
            messageHandler = new PushMessageHandler(handlerThread.getLooper());
        }
        // Not connected: the intent is queued first, then either left for a bind already in
        // flight, handed to a new bind, or taken back and handled locally when binding fails.
        if (serviceMessenger == null) {
            PushIntentInfo queueInfo = new PushIntentInfo();
            queueInfo.intent = intent;
            queueInfo.receiverClass = receiver;
            queueInfo.activityClass = launchActivity;
            try {
                pendingIntents.add(queueInfo);
            } catch (Throwable t) {
                TLLog.e(LOG_TAG, "", t);
            }
            // A bind is already pending, and onServiceConnected will send this queued intent.
            if (binding) {
                return;
            }
            if (bind(context)) {
                return;
            }
            // Bind failed: removing the queued copy keeps the intent from being sent later as well
            // as shown here.
            binding = false;
            pendingIntents.remove(queueInfo);
            // 这里是处理banner类型push消息
            parseIntent(intent, new PushStateListener() {
                @Override
                public void onPushUpdated(PushModel model) {
                    if (model == null) {
                        TLLog.e(LOG_TAG, "push message body parse error");
                        return;
                    }
                    // Models with a body whose type is not banner stop here. Banner models and
                    // models without a body are notified locally with forceUseComProcess set.
                    if (model.tlBody != null && !TextUtils.equals("banner", model.tlBody.getType())) {
                        TLLog.e(LOG_TAG, "got banner push ,but did not bind service");
                        return;
                    }
                    notifyPush(context, true, receiver, launchActivity, model);
                }

                @Override
                public void onDismissed() {

                }
            });
            return;
        }
        try {
            // Connected: the current intent is sent before anything still queued, so queued
            // intents can arrive after a newer one.
            sendToMainProcess(intent, receiver, launchActivity);
            if (!pendingIntents.isEmpty()) {
                while (true) {
                    PushIntentInfo info = pendingIntents.poll();
                    if (info == null) {
                        break;
                    }
                    sendToMainProcess(info.intent, info.receiverClass, info.activityClass);
                }
                // An item added by another thread between the last poll and this clear is
                // discarded unsent.
                pendingIntents.clear();
            }
        } catch (Throwable t) {
            TLLog.e(LOG_TAG, "", t);
        }
    }

    private void sendToMainProcess(Intent intent, Class<? extends BroadcastReceiver> receiver,
                                   Class<? extends Activity> launchActivity) {
        if (intent == null) {
            return;
        }
        String body = intent.getStringExtra("body");
        if (TextUtils.isEmpty(body)) {
            return;
        }
        // The limit uses the byte length in the platform default charset. A body of 1,048,577
        // bytes is dropped and counted, while one of exactly 1,048,576 is sent.
        byte[] data = body.getBytes();
        if (data != null && data.length > 1 * 1024 * 1024) {
            TLLog.e(LOG_TAG, "push message body super pass 1M");
            AppMonitor.Counter.commit(LOG_TAG, "pushMsgBodyTooBig", 1);
            return;
        }

        Message message = Message.obtain();
        // replyTo lets the service answer on PushMessageHandler's thread.
        message.replyTo = replyMessenger;
        message.what = SEND_MAIN_PROCESS_TO_SHOW_PUSH;
        Bundle bundle = new Bundle();
        // The other side receives every extra of the original intent plus the class names.
        // receiver must be non-null here, while launchActivity may be null and is then omitted.
        bundle.putAll(intent.getExtras());
        bundle.putString(RECEIVER_CLASS_NAME, receiver.getName());
        if (launchActivity != null) {
            bundle.putString(ACTIVITY_CLASS_NAME, launchActivity.getName());
        }
        message.setData(bundle);
        try {
            // Read once into a local so a disconnect that nulls the field cannot strike between
            // the check and the send.
            Messenger messenger = this.serviceMessenger;
            if (messenger != null) {
                messenger.send(message);
            }
        } catch (Throwable throwable) {
            TLLog.e(LOG_TAG, "send to main process push message body failed", throwable);
            AppMonitor.Counter.commit(LOG_TAG, "sendPushMsgFailed", 1);
        }
    }

    /**
     * Runs where notifications are shown. It makes sure channels exist, parses the body
     * off-thread, and then on the main thread routes the model through the strategy filter, the
     * banner path or dispatchPush, depending on config.
     */
    public void handlePush(final Context context, Intent intent, Class<? extends BroadcastReceiver> receiver,
                           Class<? extends Activity> launchActivity) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        // 渠道创建
        if (TaoLiveOrangeFacade.getBooleanConfig("TLMainBundle", "TLNewPushNotificationChannels", "true")) {
            NotificationChannelHelper.createChannel(TaoLiveContext.getInstance().getApplicationContext());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel("luke_id", "luke_name", NotificationManager.IMPORTANCE_HIGH));
            }
        }

        parseIntent(intent, new PushStateListener() {
            @Override
            public void onPushUpdated(PushModel model) {
                if (model == null) {
                    TLLog.e(LOG_TAG, "push message body parse error");
                    return;
                }
                // With the strategy on, every model goes through the filter, and banner models get
                // no special treatment on this path.
                if (isUsePushStrategy()) {
                    if (filter.accept(model)) {
                        dispatchPush(context, receiver, launchActivity, model);
                        return;
                    }
                    // Parked until its show time begins, then shown like an accepted push.
                    bannerQueue.enqueue(model);
                    // Each parked model schedules its own drain, which shows every model pollDue
                    // returns. One timer can therefore show several models, and a later timer may
                    // find none due.
                    handler.postDelayed(new SafeRunnable() {
                        @Override
                        public void runSafely() {
                            for (PushModel due = bannerQueue.pollDue(); due != null; due = bannerQueue.pollDue()) {
                                dispatchPush(context, receiver, launchActivity, due);
                            }
                        }
                    }, bannerQueue.delayUntilShow(model));
                    return;
                }
                // Strategy off: banner models need a resumed activity and the banner checks, and
                // every other model goes to dispatchPush.
                if (isBannerPush(model)) {
                    showBanner(receiver, launchActivity, model);
                    return;
                }
                dispatchPush(context, receiver, launchActivity, model);
            }

            @Override
            public void onDismissed() {
                TLLog.e(LOG_TAG, "parse push failed");
            }
        });
    }

    /**
     * False for a null model or a model without a body.
     */
    private boolean isBannerPush(PushModel model) {
        return model != null && model.tlBody != null && TextUtils.equals("banner", model.tlBody.getType());
    }

    /**
     * Rejects when the foreground switch is off or the fatigue limit is hit, and passes when the
     * body has no limit. Otherwise the first non-empty rule decides, in this order: white live
     * list, white page list, black live list, black page list.
     */
    private boolean canShowBanner(PushModel model) {
        if (!PushSettings.isForegroundPushEnabled()) {
            TLLog.i(LOG_TAG, "can not show banner push , foreground push switch not open ");
            return false;
        }
        if (PushSettings.isPushLimitReached()) {
            TLLog.i(LOG_TAG, "can not show banner push ,hit fatigue");
            return false;
        }
        String pageName = com.ut.mini.k.getInstance().getCurrentPageName();
        // The live id and live account come from the common live service, and both live lists
        // match on either value.
        String currentLiveId = TaoLiveContext.getInstance().findServiceByInterface(ILiveCommonService.class).getActiveLiveId();
        String currentLiveAccountId = TaoLiveContext.getInstance().findServiceByInterface(ILiveCommonService.class).getActiveLiveAccount();
        // Live rules apply only when the resumed activity's simple class name is
        // TaoLiveVideoActivity and a live id is present. For example, with whiteLive=[A] and
        // whitePage=[P] on another page, the live rule is skipped and the result is whether the
        // page name equals P.
        boolean inLive = getCurrentActivity() != null && TextUtils.equals("TaoLiveVideoActivity", getCurrentActivity().getClass().getSimpleName());
        TLLog.i(LOG_TAG, "can show banner push " + inLive + " currentPageName " + pageName + " currentLiveId " + currentLiveId);
        // tlBody is dereferenced without a check; the only caller reaches here after isBannerPush
        // has confirmed it is non-null.
        PushLimit limit = model.tlBody.getLimit();
        if (limit == null) {
            return true;
        }
        ArrayList<String> whiteLive = limit.getWhiteLive();
        // A non-empty white live list ends the decision, even when page lists are also set.
        if (whiteLive != null && !whiteLive.isEmpty() && inLive && !TextUtils.isEmpty(currentLiveId)) {
            return whiteLive.contains(currentLiveId) || whiteLive.contains(currentLiveAccountId);
        }
        ArrayList<String> whitePage = limit.getWhitePage();
        if (whitePage != null && !whitePage.isEmpty()) {
            return whitePage.contains(pageName);
        }
        ArrayList<String> blackLive = limit.getBlackLive();
        if (blackLive != null && !blackLive.isEmpty() && inLive && !TextUtils.isEmpty(currentLiveId)) {
            return !blackLive.contains(currentLiveId) && !blackLive.contains(currentLiveAccountId);
        }

        ArrayList<String> blackPage = limit.getBlackPage();
        if (blackPage != null && !blackPage.isEmpty()) {
            return !blackPage.contains(pageName);
        }
        return true;
    }

    private void showBanner(Class<? extends BroadcastReceiver> receiver, Class<? extends Activity> launchActivity,
                            PushModel model) {
        // With no resumed activity the banner is dropped; this path does not fall back to a
        // notification.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            TLLog.e(LOG_TAG, "show banner push ,but got null activity");
            return;
        } else {
            if (canShowBanner(model)) {
                boolean banner = tryInternalPush(activity.getApplicationContext(), receiver, launchActivity, model);
                if (banner) {
                    // Only banners actually shown count toward the fatigue limit checked in
                    // canShowBanner.
                    PushSettings.recordPush();
                }
                TLLog.i(LOG_TAG, "show banner push result " + banner);
            } else {
                TLLog.i(LOG_TAG, "can not show banner push");
            }
            return;
        }
    }

    /**
     * Called on every resume. When the internal manager holds a delayed push and the activity is
     * not one of its transfer activities, one CloseTask is scheduled to run 5,000 ms later. Any
     * exception is swallowed.
     */
    public void scheduleClose(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            if (!internalManager.isDelayedPushPending()) {
                return;
            }
            if (internalManager.isTransferActivity(activity.getClass())) {
                return;
            }
            AtomicReference<CloseTask> ref = closeTask;
            if (ref != null && ref.get() == null) {
                CloseTask task = new CloseTask();
                ref.set(task);
                handler.postDelayed(task, 5 * 1000);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Tries an in-app push on the resumed activity first. It falls back to a system notification
     * when no activity is resumed or the in-app push is not shown.
     */
    public void dispatchPush(Context context, Class<? extends BroadcastReceiver> receiver,
                             Class<? extends Activity> launchActivity, PushModel model) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            boolean tryResult = tryInternalPush(activity.getApplicationContext(), receiver, launchActivity, model);
            if (!tryResult) {
                this.showNormalPush(context.getApplicationContext(), receiver, launchActivity, model);
                return;
            }
            return;
        }

        showNormalPush(context.getApplicationContext(), receiver, launchActivity, model);
    }

    private void showNormalPush(Context context, Class<? extends BroadcastReceiver> receiver,
                                Class<? extends Activity> launchActivity, PushModel model) {
        notifyPush(context, false, receiver, launchActivity, model);
    }

    /**
     * The listener posts nothing for a null notification. Ongoing notifications have their id
     * recorded before being posted.
     */
    private void notifyPush(final Context context, boolean forceUseComProcess, final Class<? extends BroadcastReceiver> receiver, final Class<? extends Activity> launchActivity, PushModel model) {
        this.showPushNotification(context, forceUseComProcess, receiver, launchActivity, model, new NotificationListener() {
            @Override
            public void onNotificationUpdated(int id, @Nullable Notification notification) {
                if (notification != null) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager == null) {
                        return;
                    }
                    if ((notification.flags & Notification.FLAG_ONGOING_EVENT) > 0) {
                        synchronized (notificationIds) {
                            notificationIds.add(id);
                        }
                    }
                    try {
                        manager.notify(id, notification);
                    } catch (Throwable throwable) {
                        TLLog.e(LOG_TAG, "", throwable);
                    }
                }
            }
        });
    }

    /**
     * A null intent or empty body reports onDismissed at once on the caller's thread. Otherwise
     * parsing runs on the thread pool, and the model, null on any parse failure, is delivered on
     * the main thread via onPushUpdated.
     */
    private void parseIntent(final Intent intent, final PushStateListener callback) {
        if (intent == null) {
            callback.onDismissed();
            return;
        }
        final String id = intent.getStringExtra("id");
        final String body = intent.getStringExtra("body");

        if (TextUtils.isEmpty(body)) {
            callback.onDismissed();
            return;
        }

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                PushModel model = null;
                try {
                    model = JSON.parseObject(body, PushModel.class);
                } catch (Exception e) {
                    TLLog.e(LOG_TAG, "", e);
                }

                if (model != null) {
                    // messageId comes from the intent's id extra, not from the JSON body.
                    model.messageId = id;
                }
                final PushModel finalModel = model;
                PushManager.this.handler.post(new SafeRunnable() {
                    @Override
                    public void runSafely() {
                        callback.onPushUpdated(finalModel);
                    }
                });
            }
        });
    }

    public boolean isConnected() {
        return connected.get();
    }

    private void showPushNotification(Context context, boolean forceUseComProcess, Class<? extends BroadcastReceiver> receiver,
                                      Class<? extends Activity> launchActivity, @NonNull PushModel model, NotificationListener listener) {
        this.notifier.show(context, forceUseComProcess, receiver, launchActivity, model, listener);
    }

    /**
     * Shows an in-app push only when both the remote switch and the foreground push setting are
     * on, returning the internal manager's result. Otherwise it returns false so callers fall back
     * to a notification.
     */
    private boolean tryInternalPush(Context context, Class<? extends BroadcastReceiver> receiver,
                                    Class<? extends Activity> launchActivity, PushModel model) {
        boolean isUseAppInternalPush = isUseAppInternalPush();
        TLLog.i(LOG_TAG, "isUseAppInternalPush=" + isUseAppInternalPush);
        boolean isOpenAppInternalPush = PushSettings.isForegroundPushEnabled();
        TLLog.i(LOG_TAG, "isOpenAppInternalPush=" + isOpenAppInternalPush);
        if (isUseAppInternalPush && isOpenAppInternalPush) {
            return this.internalManager.showPush(context, false, receiver, launchActivity,
                    model, new PushActionCallback() {
                        @Override
                        public void onClick(Context context, Class<? extends BroadcastReceiver> receiver, PushModel model) {
                            if (model == null) {
                                return;
                            }

                            PushNotifier notifier = PushManager.this.notifier;
                            int notificationId;
                            if (notifier != null) {
                                // Each broadcast takes a fresh id from the notifier. The fallback
                                // uses uptime in seconds, so 125,400 ms gives id 125.
                                notificationId = notifier.nextId();
                            } else {
                                notificationId = (int) (SystemClock.uptimeMillis() / 1000L);
                            }

                            // With a body, the landing URL and any non-empty batch id are sent;
                            // without one, model.url is used instead.
                            PushBody body = model.tlBody;
                            if (body != null) {
                                Intent intent = new Intent(context, receiver);
                                intent.putExtra("url", body.getLanding());
                                intent.putExtra("msgID", model.messageId);
                                Map<String, String> exts = model.exts;
                                if (exts != null) {
                                    intent.putExtra("source", exts.get("source"));
                                }
                                String batchId = body.getBatchId();
                                if (!TextUtils.isEmpty(batchId)) {
                                    intent.putExtra("batchId", batchId);
                                }
                                intent.putExtra(NOTIFICATION_ID, notificationId);
                                intent.setAction("notification_clicked");
                                try {
                                    context.sendBroadcast(intent);
                                    AppMonitor.Counter.commit(LOG_TAG, "internalPushClick", 1);
                                } catch (Throwable throwable) {
                                    TLLog.e(LOG_TAG, "", throwable);
                                }
                            } else {
                                Intent intent = new Intent(context, receiver);
                                intent.putExtra("url", model.url);
                                intent.putExtra("msgID", model.messageId);
                                Map<String, String> extraMap = model.exts;
                                if (extraMap != null) {
                                    String source = extraMap.get("source");
                                    intent.putExtra("source", source);
                                }
                                intent.putExtra(NOTIFICATION_ID, notificationId);
                                intent.setAction("notification_clicked");
                                try {
                                    context.sendBroadcast(intent);
                                    AppMonitor.Counter.commit(LOG_TAG, "internalPushClick", 1);
                                } catch (Throwable throwable) {
                                    TLLog.e(LOG_TAG, "", throwable);
                                }
                            }

                            // Click report; the body's ids are added only when a body exists.
                            Map<String, String> args = new HashMap<>();
                            args.put("spm-cnt", "a2131v.19896514");
                            if (body != null) {
                                args.put("push_id", body.getBizId());
                                args.put("batch_id", body.getBatchId());
                                args.put("biz_type", body.getBizType());
                            }
                            UTReport.custom("Page_TbLive_Video_Push", "Push_Popup_Click", args);
                        }

                        @Override
                        public void onDismiss(Context context, Class<? extends BroadcastReceiver> receiver, PushModel model) {
                            if (model == null) {
                                return;
                            }
                            PushNotifier notifier = PushManager.this.notifier;
                            int notificationId;
                            if (notifier != null) {
                                notificationId = notifier.nextId();
                            } else {
                                notificationId = (int) (SystemClock.uptimeMillis() / 1000L);
                            }

                            Intent intent = new Intent(context, receiver);
                            intent.putExtra("msgID", model.messageId);
                            Map<String, String> extraMap = model.exts;
                            if (extraMap != null) {
                                String source = extraMap.get("source");
                                intent.putExtra("source", source);
                            }
                            PushBody body = model.tlBody;
                            if (body != null) {
                                intent.putExtra("url", body.getLanding());
                            } else {
                                intent.putExtra("url", model.url);
                            }
                            intent.putExtra(NOTIFICATION_ID, notificationId);
                            intent.setAction("notification_cancelled");
                            try {
                                context.sendBroadcast(intent);
                                AppMonitor.Counter.commit(LOG_TAG, "internalPushUserCancel", 1);
                            } catch (Throwable throwable) {
                                TLLog.e(LOG_TAG, "", throwable);
                            }

                            Map<String, String> args = new HashMap<>();
                            args.put("spm-cnt", "a2131v.19896514");
                            if (body != null) {
                                args.put("push_id", body.getBizId());
                                args.put("batch_id", body.getBatchId());
                                args.put("biz_type", body.getBizType());
                            }
                            UTReport.custom("Page_TbLive_Video_Push", "Push_Popup_Remove", args);
                        }

                        @Override
                        public void onClick(Context context, Class<? extends BroadcastReceiver> receiver,
                                                  Class<? extends Activity> launchActivity, PushModel model) {

                            // With the config on, the model is reposted as a system notification
                            // instead of broadcasting a cancellation; the automatic-removal report
                            // below is sent in both cases.
                            if (isAutoSendAfterCancel()) {
                                PushManager.this.showNormalPush(context, receiver, launchActivity, model);
                            } else {
                                if (model == null) {
                                    return;
                                }

                                PushNotifier notifier = PushManager.this.notifier;
                                int notificationId;
                                if (notifier != null) {
                                    notificationId = notifier.nextId();
                                } else {
                                    notificationId = (int) (SystemClock.uptimeMillis() / 1000L);
                                }

                                Intent intent = new Intent(context, receiver);
                                intent.putExtra("msgID", model.messageId);
                                Map<String, String> extraMap = model.exts;
                                if (extraMap != null) {
                                    String pushSource = extraMap.get("source");
                                    intent.putExtra("source", pushSource);
                                }
                                PushBody body = model.tlBody;
                                if (body != null) {
                                    intent.putExtra("url", body.getLanding());
                                } else {
                                    intent.putExtra("url", model.url);
                                }
                                intent.putExtra(NOTIFICATION_ID, notificationId);
                                intent.setAction("notification_cancelled");
                                try {
                                    context.sendBroadcast(intent);
                                    AppMonitor.Counter.commit(LOG_TAG, "internalPushAutoDismiss", 1);
                                } catch (Throwable throwable) {
                                    TLLog.e(LOG_TAG, "", throwable);
                                }
                            }
                            if (model == null) {
                                return;
                            }
                            PushBody body = model.tlBody;
                            Map<String, String> args = new HashMap<>();
                            args.put("spm-cnt", "a2131v.19896514");
                            if (body != null) {
                                args.put("push_id", body.getBizId());
                                args.put("batch_id", body.getBatchId());
                                args.put("biz_type", body.getBizType());
                            }
                            UTReport.custom("Page_TbLive_Video_Push", "Push_Popup_Automatic_Remove", args);
                        }

                        // Four-argument dismiss: the model is reposted as a notification with
                        // forceUseComProcess set, posted to the main handler rather than run in
                        // the callback.
                        @Override
                        public void onDismiss(final Context context, final Class<? extends BroadcastReceiver> receiver,
                                                             final Class<? extends Activity> launchActivity, final PushModel model) {
                            PushManager.this.handler.post(new SafeRunnable() {
                                @Override
                                public void runSafely() {
                                    PushManager.this.notifyPush(context, true, receiver, launchActivity, model);
                                }
                            });
                        }
                    });
        }
        return false;
    }

    /**
     * Null when nothing is resumed or the recorded activity has been collected.
     */
    public Activity getCurrentActivity() {
        WeakReference<Activity> ref = this.currentActivity;
        if (ref != null) {
            return ref.get();
        }
        return null;
    }

    /**
     * Each of these switches is read from remote config on every call with a default of false, and
     * none is cached here.
     */
    private boolean isUsePushStrategy() {
        return TaoLiveOrangeFacade.getBooleanConfig("TLMainBundle", "isUsePushStrategy", "false");
    }

    private boolean isAutoSendAfterCancel() {
        return TaoLiveOrangeFacade.getBooleanConfig("TLMainBundle", "isAutoSendAfterCancelInternalPush", "false");
    }

    private boolean isUseAppInternalPush() {
        return TaoLiveOrangeFacade.getBooleanConfig("TLMainBundle", "isUserAppInternalPush", "false");
    }

    private static class SingletonHolder {
        private static final PushManager INSTANCE = new PushManager();
    }

    /**
     * Runs on the PushProcess thread; it only logs handshake replies and takes no other action.
     */
    private static class PushMessageHandler extends Handler {
        public PushMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            TLLog.i(LOG_TAG, "receive main process push service message");

            if (msg.what == RECEIVE_MESSAGE_CODE) {
                Bundle data = msg.getData();
                if (data != null) {
                    String message = data.getString("msg");
                    TLLog.i(LOG_TAG, "receive: " + message);
                }
            }
        }
    }

    /**
     * Clears closeTask first so the next resume can schedule again, then asks the internal manager
     * for its delayed push only if in-app push is enabled. Exceptions are swallowed.
     */
    private class CloseTask implements Runnable {
        @Override
        public void run() {
            try {
                AtomicReference<CloseTask> ref = closeTask;
                if (ref != null) {
                    ref.set(null);
                }
                boolean isUseAppInternalPush = PushManager.this.isUseAppInternalPush();
                if (!isUseAppInternalPush) {
                    return;
                }
                PushManager.this.internalManager.showDelayedPush();
            } catch (Throwable throwable) {
            }
        }
    }

    private class BindConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TLLog.e(LOG_TAG, "client onServiceConnected");

            // Without the reply handler no messengers are created, so serviceMessenger stays null
            // and queued intents wait.
            if (messageHandler == null) {
                TLLog.e(LOG_TAG, "client handler is null, can't communicate with main process");
                return;
            }

            replyMessenger = new Messenger(messageHandler);
            serviceMessenger = new Messenger(service);
            // Marked connected before the handshake, so a failed first send still leaves the
            // connection usable for pushes.
            connected.set(true);

            Message message = Message.obtain();
            message.what = SEND_MESSAGE_CODE;
            Bundle bundle = new Bundle();
            bundle.putString("msg", "push process--finish establishing to main process push service connection");
            message.setData(bundle);
            message.replyTo = replyMessenger;
            try {
                TLLog.i(LOG_TAG, "send to main process push service first msg");
                serviceMessenger.send(message);
            } catch (Throwable e) {
                TLLog.e(LOG_TAG, "send message failed ", e);
            }

            // send the intents queued while not connected
            try {
                // Drains intents queued while binding, in arrival order, through the same size and
                // body checks as a direct send.
                if (!pendingIntents.isEmpty()) {
                    while (true) {
                        PushIntentInfo info = pendingIntents.poll();
                        if (info == null) {
                            break;
                        }
                        sendToMainProcess(info.intent, info.receiverClass, info.activityClass);
                    }
                    pendingIntents.clear();
                }
            } catch (Throwable t) {
                TLLog.e(LOG_TAG, "", t);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Resetting all three fields makes the next receivePush queue its intent and bind
            // again.
            serviceMessenger = null;
            binding = false;
            connected.set(false);
            TLLog.i(LOG_TAG, "客户端 onServiceDisconnected");
        }
    }
}
