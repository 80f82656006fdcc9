/*
 * Turns a push model into a system notification and hands it to a listener instead of posting it.
 * show picks an id, then either builds at once or first fetches style data on a pool thread and
 * returns to the main looper. It tries a notification with custom views from the registry's styles
 * and, if that yields null, falls back to a plain title and text notification. Both kinds carry
 * click and delete intents holding the url, message id, source and notification id. The intent
 * goes to the activity class when one is given, otherwise to the receiver.
 */
package com.taobao.live.pushsdk.internal;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.widget.RemoteViews;

import com.taobao.live.base.TaoLiveContext;
import com.taobao.live.base.log.TaoLog;
import com.taobao.live.base.support.ThreadPoolUtil;
import com.taobao.live.pushsdk.R;
import com.taobao.live.pushsdk.model.PushBody;
import com.taobao.live.pushsdk.model.PushModel;
import com.taobao.live.pushsdk.model.PushStyleInfo;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.boot.ImageLoadCallback;
import app.boot.PushStyle;

public class PushNotifier {
    /**
     * Resolves the small and big style names in a push body to the style objects that create and
     * fill the custom views.
     */
    private final StyleRegistry styleRegistry = new StyleRegistry();
    /**
     * Brings fetched image data back to the main thread before any notification is built from it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Added to the uptime seconds in nextId, so ids issued within the same second still differ.
     */
    private final AtomicInteger idCounter = new AtomicInteger(0);

    public void show(final Context context, boolean force, final Class<? extends BroadcastReceiver> receiver, final Class<? extends Activity> activity, @NonNull final PushModel pushModel, final NotificationListener listener) {
        // Nothing is built without a listener, since the result is only delivered through it.
        if (listener == null) {
            return;
        }
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            // Failure is reported as id -1 with no notification.
            listener.onNotificationUpdated(-1, null);
            return;
        }
        if (pushModel == null) {
            // A null model returns without calling the listener at all.
            return;
        }
        final PushBody pushBody = pushModel.tlBody;
        // The id is fixed before any async work, so the intents, request codes and listener all
        // see the same value.
        final int notificationId = nextId();
        // Forced requests and models without a body skip image loading. The styled build runs with
        // no bitmaps, the plain fallback is used if it gives null, and the result is delivered
        // synchronously.
        if(pushBody == null || force) {
            Notification notification = buildNotification(context, notificationId, receiver, activity, pushModel, null);
            listener.onNotificationUpdated(notificationId, notification != null ? notification
                    : buildSimpleNotification(context, notificationId, receiver, activity, pushModel));
            return;
        }
        // When there is no style info, the callback runs on this thread at once. Otherwise it runs
        // later on the main thread.
        loadImages(context, pushModel, new ImageLoadCallback() {
            @Override
            public void onLoaded(Map<String,Object> bitmapMap) {
                Notification notification = buildNotification(context, notificationId, receiver, activity, pushModel, bitmapMap);
                if (notification == null) {
                    notification = buildSimpleNotification(context, notificationId, receiver, activity, pushModel);
                }
                listener.onNotificationUpdated(notificationId, notification);
            }
        });
    }

    /**
     * 获取下一个ID
     * */
    public int nextId() {
        AtomicInteger idCounter = this.idCounter;
        if(idCounter!=null) {
            // Example: uptime 125,400 ms gives 125 seconds, and a counter value of 3 gives id 128.
            // The division truncates to whole seconds.
            return (int)(SystemClock.uptimeMillis() / 1000) + idCounter.incrementAndGet();
        }else{
            return (int)(SystemClock.uptimeMillis() / 1000);
        }
    }

    private void loadImages(final Context context, final PushModel pushModel, final ImageLoadCallback callback) {
        // With no body or no style info, the callback still fires, with a null map, so show always
        // reaches its listener.
        if (pushModel.tlBody == null) {
            callback.onLoaded(null);
            return;
        }
        PushStyleInfo styleInfo = pushModel.tlBody.getStyleInfo();
        if (styleInfo == null) {
            callback.onLoaded(null);
            return;
        }

        if (styleInfo != null) {
            // Styles are looked up on the calling thread; only the fetchData calls run on the
            // pool.
            final PushStyle smallStyle = findStyle(styleInfo.getSmallName());
            final PushStyle bigStyle = findStyle(styleInfo.getBigName());
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    // Small-style data is copied in first, so a key returned by both styles ends
                    // up with the big style's value.
                    final Map<String, Object> bitmapMap = new ArrayMap<>();
                    if (smallStyle != null) {
                        Map<String,Object> map = smallStyle.fetchData(context, pushModel);
                        if(map!=null) {
                            bitmapMap.putAll(map);
                        }
                    }
                    if (bigStyle != null) {
                        Map<String,Object> map = bigStyle.fetchData(context, pushModel);
                        if(map!=null) {
                            bitmapMap.putAll(map);
                        }
                    }
                    // The loaded map crosses back to the main thread before the callback builds
                    // the notification.
                    mainHandler.post(new SafeRunnable() {
                        @Override
                        public void runSafely() {
                            callback.onLoaded(bitmapMap);
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns null when the body or style info is missing, the small style gives no content view,
     * the landing url is empty, or build() throws. show then falls back to
     * buildSimpleNotification.
     */
    private Notification buildNotification(final Context context, final int notificationId, final Class<? extends BroadcastReceiver> receiver, final Class<? extends Activity> activity, @NonNull final PushModel pushModel, @Nullable Map<String,Object> bitmapMap) {
        PushBody pushBody = pushModel.tlBody;
        if (pushBody == null) {
            return null;
        }
        PushStyleInfo styleInfo = pushBody.getStyleInfo();
        if (styleInfo == null) {
            return null;
        }
        PushStyle smallStyle = findStyle(styleInfo.getSmallName());
        PushStyle bigStyle = findStyle(styleInfo.getBigName());

        RemoteViews contentView = null;
        RemoteViews bigContentView = null;

        if (smallStyle != null) {
            // Layouts are created against the package name taken from the shared context.
            contentView = smallStyle.createViews(TaoLiveContext.getInstance().getPackageName());
            if (contentView != null) {
                // Text is bound here with no bitmaps; the same views are bound again below with
                // the loaded map.
                smallStyle.bindViews(pushModel, contentView, null);
            }
        }
        if (bigStyle != null) {
            bigContentView = bigStyle.createViews( TaoLiveContext.getInstance().getPackageName());
            if (bigContentView != null) {
                bigStyle.bindViews(pushModel, bigContentView, null);
            }
        }

        // 至少有一种style
        if (contentView == null) {
            // Only a missing small view aborts; a missing big view just leaves the expanded layout
            // unset.
            return null;
        }

        // 处理图片
        if (contentView != null && smallStyle != null) {
            smallStyle.bindViews(pushModel, contentView, bitmapMap);
        }
        if (bigContentView != null && bigStyle != null) {
            bigStyle.bindViews(pushModel, bigContentView, bitmapMap);
        }

        String landing = pushBody.getLanding();
        String msgId = pushModel.messageId;
        // A styled notification needs a landing url to open, so without one the plain fallback is
        // used.
        if (TextUtils.isEmpty(landing)) {
            return null;
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent clickIntent;
        // An activity target wins; the receiver is used only when no activity class is given.
        if(activity!=null) {
            clickIntent = new Intent(context, activity);
        }
        else {
            clickIntent = new Intent(context, receiver);
        }
        clickIntent.putExtra("url", landing);
        clickIntent.putExtra("msgID", msgId);

        String source = "";
        if (pushModel.exts != null) {
            // source is whatever exts returns for that key; it stays an empty string only when
            // exts is null.
            source = pushModel.exts.get("source");
        }
        clickIntent.putExtra("source", source);
        //增加源头id
        clickIntent.putExtra( "com.taobao.live.notification.notificationId", notificationId );
        // The action lets the target tell a tap apart from a dismissal, which uses
        // notification_cancelled.
        clickIntent.setAction("notification_clicked");
        // Using the notification id as the request code gives each notification its own
        // PendingIntent rather than matching an earlier one with the same target and action.
        int requestCode = notificationId;
        PendingIntent contentIntent;
        if(activity!=null) {
            contentIntent = PendingIntent.getActivity(context, requestCode, clickIntent, PendingIntent.FLAG_ONE_SHOT);
        }
        else{
            contentIntent = PendingIntent.getBroadcast(context, requestCode, clickIntent,PendingIntent.FLAG_ONE_SHOT);
        }
        builder.setContentIntent(contentIntent);

        /**
         * 删除通知点击的意图
         */
        if (receiver != null) {
            // The delete intent shares the request code but has another action, so it is a
            // separate PendingIntent. It needs the receiver, so none is set when receiver is null.
            Intent delete = new Intent(context, receiver);
            delete.putExtra("msgID", msgId);
            delete.putExtra("source", source);
            delete.putExtra("url", landing);
            delete.putExtra( "com.taobao.live.notification.notificationId", notificationId );
            delete.setAction("notification_cancelled");

            PendingIntent deleteIntent = PendingIntent.getBroadcast(context, requestCode, delete,PendingIntent.FLAG_ONE_SHOT);
            builder.setDeleteIntent(deleteIntent);
        }

        // The title doubles as the ticker. No content text is set, since the custom views carry
        // the body.
        builder.setContentTitle(pushBody.getTitle())
                .setNumber(1)
                .setTicker(pushBody.getTitle())
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon_180)
                .setDefaults(Notification.DEFAULT_ALL);
        if (contentView != null) {
            builder.setCustomContentView(contentView);
        }
        if (bigContentView != null) {
            builder.setCustomBigContentView(bigContentView);
        }
        if(!TextUtils.isEmpty(pushBody.getSlotTag())) {
            // The millisecond time makes each group key unique, for example
            // taolive:<slotTag>:<millis>, so pushes are not collected under one group.
            builder.setGroup( "taolive:" + pushBody.getSlotTag() + ":" + System.currentTimeMillis() );
        }
        else{
            builder.setGroup( "taolive:" + System.currentTimeMillis());
        }
        builder.setGroupSummary(false);
        builder.setPriority(Notification.PRIORITY_MAX);
        //着色
        if(this.isColorized()) {
            // In colorized mode the notification becomes ongoing and a group summary, and
            // auto-cancel is not added below.
            builder.setColorized(true)
                    .setOngoing(true)
                    .setGroup( "taolive:" + pushBody.getSlotTag() + ":" + SystemClock.elapsedRealtime() )
                    .setGroupSummary(true)
                    .setCategory( Notification.CATEGORY_MESSAGE );
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification must name a channel. This code only names it and does
            // not create it.
            builder.setChannelId( "luke_id");
        }
        Notification notification = null;
        // A build failure is logged and becomes a null result, which sends show to the plain
        // fallback.
        try{
            notification = builder.build();
        }catch (Exception e){
            TaoLog.Loge("PushSdk", "", e);
        }
        if(!this.isColorized()&&notification!=null){
            // Auto-cancel removes the notification when it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        return notification;
    }

    /**
     * Plain fallback built from the model's own title, text and url instead of the body's style
     * info. It returns null only if build() throws, and show passes that null on to the listener.
     */
    private Notification buildSimpleNotification(final Context context, final int notificationId, final Class<? extends BroadcastReceiver> receiver, final Class<? extends Activity> activity, @NonNull final PushModel pushModel) {
        String source = "";
        if (pushModel.exts != null) {
            source = pushModel.exts.get("source");
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Without a url the notification gets neither a click intent nor a delete intent.
        if (!TextUtils.isEmpty(pushModel.url)) {
            //设置意图
            Intent sidebarIntent;
            if(activity!=null) {
                sidebarIntent = new Intent(context, activity);
            }
            else{
                sidebarIntent = new Intent(context, receiver);
            }
            sidebarIntent.putExtra("url", pushModel.url);
            sidebarIntent.putExtra("msgID", pushModel.messageId);
            if (pushModel.tlBody != null) {
                String batchId = pushModel.tlBody.getBatchId();
                // batchId is added only when non-empty, and only on this plain path.
                if(!TextUtils.isEmpty(batchId)) {
                    sidebarIntent.putExtra("batchId", batchId );
                }
            }
            sidebarIntent.putExtra("source", source);
            //增加源头id
            sidebarIntent.putExtra( "com.taobao.live.notification.notificationId", notificationId );

            //设置点击的Action
            sidebarIntent.setAction("notification_clicked");

            // The request code follows the same per-notification rule as the styled path.
            int requestCode = notificationId;
            PendingIntent pendingIntent;
            if(activity!=null) {
                pendingIntent = PendingIntent.getActivity(context, requestCode, sidebarIntent, PendingIntent.FLAG_ONE_SHOT);
            }
            else {
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, sidebarIntent, PendingIntent.FLAG_ONE_SHOT);
            }
            builder.setContentIntent(pendingIntent);

            if (receiver != null) {
                Intent delete = new Intent(context, receiver);
                delete.putExtra("msgID", pushModel.messageId);
                delete.putExtra("url", pushModel.url);
                delete.putExtra("source", source);
                delete.putExtra( "com.taobao.live.notification.notificationId", notificationId );
                delete.setAction("notification_cancelled");

                PendingIntent deleteIntent = PendingIntent.getBroadcast(context, requestCode, delete,
                        PendingIntent.FLAG_ONE_SHOT);
                builder.setDeleteIntent(deleteIntent);
            }
        }
        builder.setContentTitle(pushModel.title)
                .setContentText(pushModel.text)
                .setNumber(1)
                .setTicker(pushModel.title)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon_180)
                .setGroup( "taolive:" + System.currentTimeMillis() )
                .setGroupSummary(false)
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId( "luke_id" );
        }
        Notification notification = null;
        try{
            notification = builder.build();
        }catch (Exception e){
            TaoLog.Loge("PushSdk", "", e);
        }

        if(notification!=null){
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        return notification;
    }

    @Nullable
    private PushStyle findStyle(String styleName) {
        return this.styleRegistry.getStyle(styleName);
    }

    /**
     * 是否着色
     * */
    private boolean isColorized(){
        return false;
    }
}
