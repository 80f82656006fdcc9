/*
 * Shows an in-app push banner on top of the current activity's decor view, one at a time. showPush
 * checks the showing flag and loads the icon asynchronously through Phenix with rounded corners.
 * On the main thread it then inflates the banner, fills it from the push body or model, slides it
 * in and schedules a five-second dismissal. When the current activity is one of a fixed set of
 * transfer screens, the push is parked in delayedPushRef and hasDelayedPush instead, and
 * showDelayedPush later replays it with forceShow set. The showing flag is shared by the
 * listeners, the timeout task and both entry points.
 */
package com.taobao.live.pushsdk.internal;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.taobao.live.base.TaoLiveContext;
import com.taobao.live.base.log.TaoLog;
import com.taobao.live.base.ut.UTReport;
import com.taobao.live.pushsdk.PushManager;
import com.taobao.live.pushsdk.R;
import com.taobao.live.pushsdk.model.PushBody;
import com.taobao.live.pushsdk.model.PushModel;
import com.taobao.live.pushsdk.model.PushRouteConfig;
import com.taobao.live.pushsdk.model.PushStyleInfo;
import com.taobao.live.pushsdk.util.DensityUtils;
import com.taobao.phenix.compat.effects.RoundedCornersBitmapProcessor;
import com.taobao.phenix.intf.Phenix;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.boot.FailPhenixEvent;
import app.boot.IPhenixListener;
import app.boot.PhenixEvent;
import app.boot.SuccPhenixEvent;

public class InternalPushManager {

    /**
     * Slide distance in dp, converted to pixels for each activity and used as both the negative
     * start offset and the end offset of the entry animation.
     */
    public static final int MOVE_DISTANCE = 45;

    /**
     * Set once a push passes the current-activity check and cleared on click, disappear, timeout,
     * load failure or a vanished page; while true, showPush refuses non-forced pushes.
     */
    private boolean showing;
    /**
     * Set when cacheIfBlocked parks a push; showDelayedPush checks it first and reads the
     * reference only when something may be waiting.
     */
    private boolean hasDelayedPush = false;
    /**
     * Pending auto-dismiss for the banner on screen; click and disappear remove it from
     * mainHandler so the timeout does not fire a second callback, and the task clears it when it
     * runs.
     */
    private DismissTimeoutTask timeoutTask;
    /**
     * Bound to the main looper so the view work in the image success listener runs on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one parked push; cacheIfBlocked stores into it only when it is empty, and
     * showDelayedPush empties it before replaying.
     */
    private final AtomicReference<PushRouteConfig> delayedPushRef = new AtomicReference<>();

    public boolean isDelayedPushPending() {
        return hasDelayedPush;
    }


    /**
     * Replays the parked push, if any, through showPush with forceShow true and the application
     * context, so it is shown even while another banner is marked showing. The flag and the
     * reference are both cleared before the replay, so each parked push is replayed at most once.
     */
    public void showDelayedPush() {
        if (!hasDelayedPush) {
            return;
        }
        AtomicReference<PushRouteConfig> ref = this.delayedPushRef;
        if (ref != null) {
            PushRouteConfig delayPush = ref.get();
            // Flag set but nothing stored: the flag is reset so later calls return early.
            if (delayPush == null) {
                hasDelayedPush = false;
                return;
            }
            // Emptying the slot before showPush lets showPush park this push again if the current
            // activity is still a transfer screen; a value left here would make cacheIfBlocked
            // skip storing it.
            ref.set(null);
            hasDelayedPush = false;
            TaoLog.Logi("PushSdk", "prepare show delay internal push");
            showPush(TaoLiveContext.getInstance().getApplicationContext(),
                    true,
                    delayPush.smallReceiverClass,
                    delayPush.activityClass,
                    delayPush.pushModel,
                    delayPush.pushHandler);
            return;
        }
        hasDelayedPush = false;
    }

    /**
     * asynchronous
     *
     * @param forceShow          是否强制展示。如果上一个push没展示完的话，新来的push暂不展示
     * @return 有push在展示且非强制展示、或者当前没有activity时返回false，其余返回true
     */
    public boolean showPush(Context context,
                            boolean forceShow,
                            Class<? extends BroadcastReceiver> receiverClass,
                            Class<? extends Activity> activityClass,
                            final PushModel pushModel,
                            final PushActionCallback actionCallback) {
        // A push arriving while one is showing is rejected unless forced; the caller gets false
        // and nothing is cached.
        if (showing && !forceShow) {
            return false;
        }

        // Null input returns true without touching the showing flag, so it counts as handled
        // rather than rejected.
        if (pushModel == null || context == null) {
            return true;
        }

        PushBody pushBody = pushModel.tlBody;
        PushStyleInfo styleInfo = null;
        if (pushBody != null) {
            styleInfo = pushBody.getStyleInfo();
        }
        final PushBody finalPushBody = pushBody;
        final PushStyleInfo finalStyleInfo = styleInfo;
        // With no current activity the push is rejected with false and showing is left as it was.
        Activity pushActivity = PushManager.getInstance().getCurrentActivity();
        if (pushActivity == null) {
            return false;
        }
        // Marked showing before the transfer-screen check, so a parked push also makes later
        // non-forced pushes return false.
        showing = true;
        // cacheIfBlocked returns false on a transfer screen, parking the push if the slot is
        // empty, and true when the banner may be shown.
        if (!cacheIfBlocked(pushActivity, pushModel, actionCallback, receiverClass, activityClass)) {
            //在页面转换的时候，直接把消息缓存下来，等真正页面不转换的时候再去展示
            TaoLog.Logi("PushSdk", "current activity don't allow to show push");
            return true;
        }

        final Context finalContext = context;
        final Class<? extends BroadcastReceiver> finalReceiverClass = receiverClass;
        final Class<? extends Activity> finalActivityClass = activityClass;

        // The styled small picture is used only when the body carries style info; otherwise the
        // model's own image URL is loaded.
        String picUrl;
        if (finalPushBody != null && finalStyleInfo != null) {
            picUrl = finalStyleInfo.getSmallPic();
        } else {
            picUrl = pushModel.img;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return true;
        }
        // The icon is limited to a square of the icon dimension and rounded with the icon radius,
        // so the bitmap already fits the banner's image view.
        int icon_size = resources.getDimensionPixelSize(R.dimen.internal_push_icon_size);
        int icon_radius = resources.getDimensionPixelSize(R.dimen.small_push_icon_radius);
        Phenix.instance()
                .load(picUrl)
                .limitSize(null, icon_size, icon_size)
                .bitmapProcessors(new RoundedCornersBitmapProcessor(icon_size, icon_size, icon_radius, 0))
                .succListener(new IPhenixListener() {
                    @Override
                    public boolean onHappen(PhenixEvent event) {
                        return handleSuccess((SuccPhenixEvent) event);
                    }

                    public boolean handleSuccess(SuccPhenixEvent event) {

                        // The activity is read again on the main thread because the user may have
                        // left or finished the page while the image loaded.
                        mainHandler.post(new SafeRunnable() {
                            @Override
                            public void runSafely() {
                                Activity pushActivity = PushManager.getInstance().getCurrentActivity();

                                // If the page is gone, no banner is built: showing is cleared and
                                // the four-argument onClick is called, so the push is still acted
                                // on.
                                if (pushActivity == null || pushActivity.isFinishing() || pushActivity.isDestroyed()) {
                                    showing = false;
                                    if (actionCallback != null) {
                                        actionCallback.onClick(finalContext, finalReceiverClass, finalActivityClass, pushModel);
                                    }
                                    return;
                                }

                                //当前页面是中转页时，缓存消息，稍后再展示
                                if (!cacheIfBlocked(pushActivity, pushModel, actionCallback, finalReceiverClass, finalActivityClass)) {
                                    TaoLog.Logi("PushSdk", "current activity don't allow to show push");
                                    return;
                                }

                                Window rootWin = pushActivity.getWindow();
                                if (rootWin == null) {
                                    return;
                                }
                                View rootVi = rootWin.getDecorView();
                                // The banner is added straight to the decor view, so that view
                                // must be a FrameLayout; otherwise nothing is shown.
                                if (!(rootVi instanceof FrameLayout)) {
                                    return;
                                }
                                int side_space = DensityUtils.dip2px(pushActivity, 8);
                                int move_distance = DensityUtils.dip2px(pushActivity, MOVE_DISTANCE);

                                final ViewGroup group = (ViewGroup) rootVi;
                                // A new container is made for each push; the 8 dp side space keeps
                                // the banner away from the screen edges.
                                final AppInternalPushContainer pushContainer = new AppInternalPushContainer(pushActivity);
                                pushContainer.setScreenSideSpace(side_space);
                                pushContainer.setBackgroundColor(Color.TRANSPARENT);
                                ViewGroup.LayoutParams layoutParams =
                                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                View pushView = LayoutInflater.from(pushActivity)
                                        .inflate(R.layout.app_internal_push_layout, pushContainer, true);
                                pushContainer.setUp();
                                ImageView iconImg = pushView.findViewById(R.id.push_icon);
                                TextView pushTitle = pushView.findViewById(R.id.push_title);
                                TextView pushDesc = pushView.findViewById(R.id.push_desc);
                                ImageView pushPlay = pushView.findViewById(R.id.push_play_icon);
                                TextView pushAction = pushView.findViewById(R.id.push_action_btn);
                                // Text comes from the body only when it has style info; without
                                // style info, or without a body, the model's title and text are
                                // used and the play icon and action button are hidden.
                                if (finalPushBody != null) {
                                    PushStyleInfo styleInfo = finalPushBody.getStyleInfo();
                                    if (styleInfo != null) {
                                        pushTitle.setText(finalPushBody.getTitle());
                                        pushDesc.setText(finalPushBody.getDesc());
                                        if (styleInfo.isSmallShowBtn()) {
                                            // The action button appears only when the style asks
                                            // for it and supplies non-empty text; empty text hides
                                            // it even when isSmallShowBtn is true.
                                            if (!TextUtils.isEmpty(styleInfo.getSmallBtnText())) {
                                                pushAction.setVisibility(View.VISIBLE);
                                                pushAction.setText(styleInfo.getSmallBtnText());
                                            } else {
                                                pushAction.setVisibility(View.GONE);
                                            }
                                        } else {
                                            pushAction.setVisibility(View.GONE);
                                        }

                                        if (styleInfo.isSmallShowPlay()) {
                                            pushPlay.setVisibility(View.VISIBLE);
                                        } else {
                                            pushPlay.setVisibility(View.GONE);
                                        }
                                    } else {
                                        pushTitle.setText(pushModel.title);
                                        pushDesc.setText(pushModel.text);
                                        pushPlay.setVisibility(View.GONE);
                                        pushAction.setVisibility(View.GONE);
                                    }
                                } else {
                                    pushTitle.setText(pushModel.title);
                                    pushDesc.setText(pushModel.text);
                                    pushPlay.setVisibility(View.GONE);
                                    pushAction.setVisibility(View.GONE);
                                }

                                pushContainer.setOnClickNotificationListener(new AppInternalPushContainer.OnClickNotificationListener() {
                                    @Override
                                    public void onNotificationClick() {
                                        // Cancelling the pending timeout first stops it from
                                        // removing the view again or firing its own callback after
                                        // the click.
                                        if (timeoutTask != null) {
                                            mainHandler.removeCallbacks(timeoutTask);
                                        }
                                        pushContainer.disappear();
                                        group.removeView(pushContainer);
                                        if (actionCallback != null) {
                                            // A tap uses the three-argument onClick, while the
                                            // timeout and vanished-page paths use the
                                            // four-argument overload that carries the activity
                                            // class.
                                            actionCallback.onClick(finalContext, finalReceiverClass, pushModel);
                                        }
                                        showing = false;
                                    }
                                });
                                pushContainer.setOnDisappearListener(new AppInternalPushContainer.OnDisappearListener() {
                                    @Override
                                    public void onDisappear() {
                                        // Same order as the click path: the timeout is cancelled,
                                        // the view removed, then the three-argument onDismiss runs
                                        // before showing is cleared.
                                        if (timeoutTask != null) {
                                            mainHandler.removeCallbacks(timeoutTask);
                                        }
                                        group.removeView(pushContainer);
                                        if (actionCallback != null) {
                                            actionCallback.onDismiss(finalContext, finalReceiverClass, pushModel);
                                        }
                                        showing = false;

                                    }
                                });
                                // Falls back to a bundled default icon when the event carries no
                                // drawable.
                                if (event != null && event.getDrawable() != null) {
                                    iconImg.setImageDrawable(event.getDrawable());
                                } else {
                                    iconImg.setImageResource(R.drawable.push_small_default);
                                }


                                if (pushContainer.getParent() == null) {
                                    group.addView(pushContainer, layoutParams);
                                    // translationY runs from minus to plus the slide distance in
                                    // pixels, so the banner enters from above and rests that
                                    // distance below its laid-out top after 220 ms.
                                    ObjectAnimator animator = ObjectAnimator.ofFloat(pushContainer, "translationY", -move_distance, move_distance);
                                    animator.setDuration(220);
                                    animator.start();
                                    // Reporting is wrapped so a failure in the monitor or tracking
                                    // call cannot stop the timeout below from being scheduled.
                                    try {
                                        AppMonitor.Counter.commit("PushSdk", "appInternalPush", 1d);
                                        Map<String, String> utParams = new HashMap<>();
                                        utParams.put("spm-cnt", "a2131v.19896514");
                                        // Push identifiers are reported only when a body exists; a
                                        // push without one reports just the page key.
                                        if (finalPushBody != null) {
                                            utParams.put("batch_id", finalPushBody.getBatchId());
                                            utParams.put("push_id", finalPushBody.getBizId());
                                            utParams.put("biz_type", finalPushBody.getBizType());
                                        }
                                        UTReport.custom("Page_TbLive_Video_Push",
                                                "Push_Popup_Show", utParams);
                                    } catch (Throwable e) {
                                        TaoLog.Loge("PushSdk", "", e);
                                    }

                                    TaoLog.Logi("PushSdk", "congratulation, internal push is show");
                                    // The task holds the activity, group and container weakly, so
                                    // a pending timeout does not keep a destroyed page alive for
                                    // its five seconds.
                                    timeoutTask = new DismissTimeoutTask(pushActivity, group, pushContainer,
                                            actionCallback, finalContext, finalReceiverClass, finalActivityClass, pushModel);
                                    // Auto-dismiss after 5000 ms unless a click or disappear
                                    // removes this callback first.
                                    mainHandler.postDelayed(timeoutTask, 5000);
                                }
                            }
                        });


                        return false;
                    }

                }).failListener(new IPhenixListener() {
            @Override
            public boolean onHappen(PhenixEvent event) {
                return handleFailure((FailPhenixEvent) event);
            }

            public boolean handleFailure(FailPhenixEvent event) {
                // A failed icon load shows nothing: showing is cleared and the four-argument
                // onDismiss reports the push as dismissed.
                showing = false;


                if (actionCallback != null) {
                    actionCallback.onDismiss(finalContext, finalReceiverClass, finalActivityClass, pushModel);
                }
                return false;
            }

        }).fetch();


        // True means only that the load has started; what happens to the banner is reported later
        // through the callback.
        return true;
    }

    /**
     * Returns true when the activity may show a banner and false when it is a transfer screen. On
     * a transfer screen the push is stored only if no push is already parked, so a second push
     * arriving there is dropped and the first one is kept. Any exception is also treated as
     * blocked.
     */
    private boolean cacheIfBlocked(Activity pushActivity, PushModel pushModel, PushActionCallback actionCallback,
                                   Class<? extends BroadcastReceiver> receiverClass, Class<? extends Activity> activityClass) {
        if (isTransferActivity(pushActivity.getClass())) {
            try {
                AtomicReference<PushRouteConfig> ref = this.delayedPushRef;
                PushRouteConfig currentDelay = ref != null ? ref.get() : null;
                if (currentDelay != null) {
                    return false;
                }
                hasDelayedPush = true;
                PushRouteConfig delayPush = new PushRouteConfig();
                delayPush.pushModel = pushModel;
                delayPush.pushHandler = actionCallback;
                delayPush.smallReceiverClass = receiverClass;
                delayPush.activityClass = activityClass;
                if (ref != null) {
                    ref.set(delayPush);
                }
                return false;
            } catch (Throwable e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the activity's fully qualified class name exactly against a fixed list, so a
     * subclass of a listed activity does not match.
     */
    public boolean isTransferActivity(Class<?> activityClass) {
        String className = activityClass.getName();
        return TextUtils.equals(className, "com.brilevan.treasure.splash.SplashActivity")
                || TextUtils.equals(className, "com.taobao.live.home.HomeTransferActivity")
                || TextUtils.equals(className, "com.brilevan.treasure.base.push.PushTransferActivity")
                || TextUtils.equals(className, "com.taobao.android.gateway.activity.GatewayActivity")
                || TextUtils.equals(className, "com.taobao.live.ThirdPushActivity")
                || TextUtils.equals(className, "com.taobao.live.detail.DetailTransferActivity")
                || TextUtils.equals(className, "com.brilevan.treasure.devkit.network.DisguiserTransferActivity")
                || TextUtils.equals(className, "android.taobao.windvane.runtimepermission.PermissionActivity")
                || TextUtils.equals(className, "com.taobao.live.h5.BrowserActivityH")
                || TextUtils.equals(className, "com.taobao.live.h5.BrowserUpperActivityH")
                || TextUtils.equals(className, "com.taobao.live.h5.jsbridge.ui.CameraActivity")
                || TextUtils.equals(className, "com.alipay.sdk.app.H5PayActivity")
                || TextUtils.equals(className, "com.taobao.tao.sku.view.MainSkuActivity");
    }


    /**
     * Auto-dismiss task posted for each shown banner; it removes the view if the page still exists
     * and then reports through the callback.
     */
    private class DismissTimeoutTask extends SafeRunnable {

        private final WeakReference<Activity> activityRef;
        private final WeakReference<ViewGroup> groupRef;
        private final WeakReference<AppInternalPushContainer> containerRef;
        private final PushActionCallback callback;
        private final Context context;
        private final Class<? extends BroadcastReceiver> receiverClass;
        private final Class<? extends Activity> activityClass;
        private final PushModel pushModel;

        public DismissTimeoutTask(Activity activity,
                                  ViewGroup group,
                                  AppInternalPushContainer container,
                                  PushActionCallback mCallback,
                                  Context mContext,
                                  Class<? extends BroadcastReceiver> mReceiverClass,
                                  Class<? extends Activity> mActivityClass,
                                  PushModel mPushModel) {
            activityRef = new WeakReference<>(activity);
            groupRef = new WeakReference<>(group);
            containerRef = new WeakReference<>(container);
            callback = mCallback;
            context = mContext;
            receiverClass = mReceiverClass;
            activityClass = mActivityClass;
            pushModel = mPushModel;
        }

        @Override
        public void runSafely() {
            try {
                // Cleared first so a later click or disappear does not try to remove a callback
                // that has already run.
                InternalPushManager.this.timeoutTask = null;
                ViewGroup group = groupRef.get();
                AppInternalPushContainer container = containerRef.get();

                Activity activity = activityRef.get();
                // The view is removed only while the page is alive and the weak references are
                // still set; the callback below runs either way.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()
                        && group != null && container != null) {
                    container.disappear();
                    group.removeView(container);
                }
                if (callback != null) {
                    // On timeout the four-argument onClick is called, the same overload used when
                    // the page vanished before display.
                    callback.onClick(context, receiverClass, activityClass, pushModel);
                }

            } catch (Throwable e) {
                TaoLog.Loge("PushSdk", "", e);
            } finally {
                // In finally so the showing flag is released even if removing the view or the
                // callback throws.
                showing = false;
            }
        }
    }
}
