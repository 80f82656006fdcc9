/*
 * Serializes Android permission requests so that only one is shown at a time, and reports each
 * outcome through a PermissionCallback. Callers build a PermissionRequest with createRequest or
 * buildRequest and call show2. startRequest then either answers at once from the current grant
 * state or hands the missing permissions to PermissionGuideActivity, sometimes after a
 * PermissionDialog. The static fields are shared with that activity: currentRequest is the request
 * whose result the activity will report, requestInProgress blocks new requests, and
 * pendingRequests holds requests that arrived meanwhile. A finished request has to reach
 * processNextRequest, which clears the flag and posts the next queued request to the main thread.
 */
package com.brilevan.treasure.base.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import app.boot.AppContext;
import app.boot.ConfigCenter2;

public final class PermissionGuide {
    /**
     * FIFO of requests whose show2 ran while another request was in progress; processNextRequest
     * takes them out one at a time.
     */
    private static Queue<PermissionRequest> pendingRequests = new LinkedList<>();
    /**
     * The request whose outcome PermissionGuideActivity will report. It is set just before that
     * activity starts, and the dispatch and notify methods clear it after delivering one callback.
     */
    private static PermissionRequest currentRequest;

    /**
     * True from the moment startRequest accepts a request until processNextRequest runs; it is
     * package-visible so RationaleDialog can clear it directly.
     */
    static boolean requestInProgress;

    public static class PermissionRequest {
        private Context context;
        private ArrayList<PermissionInfo> permissionInfos;
        private PermissionCallback callback;
        private String scene;

        public Context getContext() {
            return context;
        }

        public PermissionRequest setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Runs startRequest on the main thread, posting it there when called from another thread,
         * so the checks and the static queue state it touches run on that thread.
         */
        public void show2() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                startRequest();
            } else {
                new Handler(Looper.getMainLooper()).post(() -> startRequest());
            }
        }

        /**
         * Example: with A in progress, B.show2 lands here, sees the flag and is queued. When A
         * ends, processNextRequest clears the flag and posts B.show2, which reaches this point
         * again with the flag false.
         */
        private void startRequest() {
            if (requestInProgress) {
                pendingRequests.offer(this);
                return;
            }

            requestInProgress = true;
            // From Android 6.0 on, permissions are checked one by one and may be requested at
            // runtime. Below that, only the first entry is checked and the result is reported at
            // once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A lone overlay permission is checked with canDrawOverlays. If it is missing, the
                // activity sends the user to the overlay settings screen instead of a runtime
                // prompt.
                if (permissionInfos.size() == 1 && permissionInfos.get(0).getPermission().equals(
                        "android.permission.SYSTEM_ALERT_WINDOW")) {
                    if (Settings.canDrawOverlays(context)) {
                        if (callback != null) {
                            callback.onGranted();
                        }
                        processNextRequest();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, PermissionGuideActivity.class);
                        // Starting an activity from a non-Activity context requires the new-task
                        // flag.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        intent.putParcelableArrayListExtra("permissionInfos", permissionInfos);
                        // Set before startActivity so that the result coming back through
                        // handleOverlayResult finds this request.
                        currentRequest = this;
                        context.startActivity(intent);
                    }
                } else {
                    // Collects only the permissions not yet granted, so the activity asks for just
                    // those. For example, with camera granted and microphone missing, infos holds
                    // only the microphone entry.
                    final ArrayList<PermissionInfo> infos = new ArrayList<>();
                    for (PermissionInfo info : permissionInfos) {
                        String permission = info.getPermission();
                        try {
                            if (ActivityCompat.checkSelfPermission(context, permission)
                                    != PackageManager.PERMISSION_GRANTED) {
                                infos.add(info);
                            }
                        } catch (Throwable t) {
                            // a failing check is treated as granted
                            if (callback != null) {
                                callback.onGranted();
                            }
                            // The queue still advances, so one failing check does not stall later
                            // requests.
                            processNextRequest();
                            return;
                        }
                    }

                    // Nothing is missing, so success is reported without showing any UI.
                    if (infos.size() == 0) {
                        if (callback != null) {
                            callback.onGranted();
                        }
                        processNextRequest();
                    } else {
                        // Without a scene text, or with the remote switch off, the activity goes
                        // straight to the system request; otherwise a PermissionDialog showing the
                        // scene text comes first.
                        if (!isGuideEnabled(scene)) {
                            Intent intent = new Intent();
                            intent.setClass(context, PermissionGuideActivity.class);
                            if (!(context instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            intent.putParcelableArrayListExtra("permissionInfos", infos);
                            currentRequest = this;
                            context.startActivity(intent);
                        } else {
                            PermissionDialog dialog = new PermissionDialog.PermissionDialogBuilder(context)
                                    .setContent(scene)
                                    .setPermissions(toPermissionArray(infos))
                                    .setNegativeListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The negative button goes on to the system request
                                            // through the activity, for the missing permissions
                                            // only.
                                            Intent intent = new Intent();
                                            intent.setClass(context, PermissionGuideActivity.class);
                                            if (!(context instanceof Activity)) {
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            }
                                            intent.putParcelableArrayListExtra("permissionInfos", infos);
                                            currentRequest = PermissionRequest.this;
                                            context.startActivity(intent);
                                        }
                                    })
                                    .setPositiveListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int i) {
                                            // The positive button reports denial without
                                            // requesting anything and frees the queue.
                                            if (callback != null) {
                                                callback.onDenied();
                                            }
                                            processNextRequest();
                                        }
                                    })
                                    .create();
                            dialog.show();
                        }
                    }
                }
            } else {
                // Only the first entry is checked here, whatever the list size, and no UI is
                // shown.
                if (ActivityCompat.checkSelfPermission(context, permissionInfos.get(0).getPermission())
                        == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.onGranted();
                    }
                } else {
                    if (callback != null) {
                        callback.onDenied();
                    }
                }
                processNextRequest();
            }
        }

        /**
         * Maps the entries to their permission names, in the same order, for PermissionDialog.
         */
        private String[] toPermissionArray(ArrayList<PermissionInfo> infos) {
            ArrayList<String> list = new ArrayList<>();
            for(PermissionInfo info : infos) {
                list.add(info.permission);
            }
            return list.toArray(new String[infos.size()]);
        }

        /**
         * Enabled only with a non-empty scene and when the config value equals "true"; the third
         * argument "true" is passed as the default.
         */
        private boolean isGuideEnabled(String scene) {
            if(TextUtils.isEmpty(scene)) {
                return false;
            }

            String enable = ConfigCenter2.getInstance().getString("dt_permission_config", "enablePermissionGuide", "true");
            return "true".equals(enable);
        }

        /**
         * Reports the choice made in RationaleDialog. Unlike onOverlayResult, this and
         * notifyConfirm keep context and callback.
         */
        void notifyCancel() {
            if (callback != null) {
                callback.onCancel();
            }
        }

        void notifyConfirm() {
            if (callback != null) {
                callback.onConfirm();
            }
        }

        /**
         * Reports the outcome of both the runtime prompt and the overlay settings screen. It then
         * drops context and callback so the finished request no longer holds them.
         */
        void onOverlayResult(boolean granted) {
            if (granted) {
                if (callback != null) {
                    callback.onGranted();
                }
            } else {
                if (callback != null) {
                    callback.onDenied();
                }
            }

            release();
        }

        private void release() {
            context = null;
            callback = null;
        }
    }

    /**
     * One permission name, plus an optional title and content that PermissionGuideActivity shows
     * in a RationaleDialog on later requests.
     */
    public static class PermissionInfo implements Parcelable {
        private String permission;
        private String guideTitle;
        private String guideContent;

        private PermissionInfo() {
        }

        /**
         * Reads the three strings in the same order writeToParcel writes them; changing one order
         * without the other mixes up the fields.
         */
        protected PermissionInfo(Parcel in) {
            permission = in.readString();
            guideTitle = in.readString();
            guideContent = in.readString();
        }

        public String getPermission() {
            return permission;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Returns null unless both title and content are non-empty; the activity uses this to
         * decide whether to show a RationaleDialog.
         */
        public PostGuideInfo getPostGuideInfo() {
            if (TextUtils.isEmpty(guideTitle) || TextUtils.isEmpty(guideContent)) {
                return null;
            }
            return new PostGuideInfo(guideTitle, guideContent);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(permission);
            dest.writeString(guideTitle);
            dest.writeString(guideContent);
        }

        public static final Parcelable.Creator<PermissionInfo> CREATOR = new Parcelable.Creator<PermissionInfo>() {
            @Override
            public PermissionInfo createFromParcel(Parcel in) {
                return new PermissionInfo(in);
            }

            @Override
            public PermissionInfo[] newArray(int size) {
                return new PermissionInfo[size];
            }
        };

        public static class PermissionInfoBuilder {
            private String permission;
            private String guideTitle;
            private String guideContent;

            public PermissionInfoBuilder(String permission) {
                this.permission = permission;
            }

            public PermissionInfoBuilder setGuideTitle(String guideTitle) {
                this.guideTitle = guideTitle;
                return this;
            }

            public PermissionInfoBuilder setGuideContent(String guideContent) {
                this.guideContent = guideContent;
                return this;
            }

            /**
             * Rejects a null or empty permission, because startRequest and the activity call
             * equals and checkSelfPermission on it.
             */
            public PermissionInfo build() {
                PermissionInfo permissionInfo = new PermissionInfo();
                if (TextUtils.isEmpty(permission)) {
                    throw new IllegalArgumentException("build permission task fail, permission can not be null or empty");
                }
                permissionInfo.permission = permission;
                permissionInfo.guideTitle = guideTitle;
                permissionInfo.guideContent = guideContent;
                return permissionInfo;
            }
        }

        public static class PostGuideInfo {
            private String title;
            private String content;

            public PostGuideInfo(String t, String c) {
                title = t;
                content = c;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }
        }
    }

    public static interface PermissionCallback {
        void onGranted();

        void onDenied();

        void onCancel();

        void onConfirm();
    }

    /**
     * Wraps a single permission in a one-element list and validates it through buildRequest.
     */
    public static PermissionRequest createRequest(Context context, PermissionInfo permissionInfo, String scene) {
        ArrayList<PermissionInfo> permissionInfos = new ArrayList<>(1);
        permissionInfos.add(permissionInfo);
        return buildRequest(context, permissionInfos, scene);
    }

    /**
     * Throws NullPointerException for a null context and also for a null or empty list, so
     * startRequest can read permissionInfos.get(0) without checks.
     */
    public static PermissionRequest buildRequest(Context context, ArrayList<PermissionInfo> permissionInfos, String scene) {
        if (context == null) {
            throw new NullPointerException("context can not be null");
        }
        if (permissionInfos == null || permissionInfos.size() == 0) {
            throw new NullPointerException("permissionInfos can not be null");
        }

        PermissionRequest request = new PermissionRequest();
        request.context = context;
        request.permissionInfos = permissionInfos;
        request.scene = scene;
        return request;
    }

    /**
     * Uses the application context, so no Activity is needed. Only PERMISSION_DENIED gives true.
     */
    public static boolean isPermissionDenied(String permission) {
        return ContextCompat.checkSelfPermission(AppContext.getInstance().getContext(), permission)
                == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Called by the activity after the runtime prompt. The result is reported once, currentRequest
     * is cleared so a later duplicate does nothing, and the queue moves on.
     */
    static void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (currentRequest != null) {
            currentRequest.onOverlayResult(allGranted(grantResults));
            currentRequest = null;
        }
        processNextRequest();
    }

    /**
     * Unlike dispatchPermissionResult, this and notifyConfirmed leave the queue alone;
     * RationaleDialog advances or unblocks it itself.
     */
    static void notifyCancelled() {
        if (currentRequest != null) {
            currentRequest.notifyCancel();
            currentRequest = null;
        }
    }

    static void notifyConfirmed() {
        if (currentRequest != null) {
            currentRequest.notifyConfirm();
            currentRequest = null;
        }
    }

    /**
     * Below Android 6.0 the current request is dropped with no callback. The queue then moves on,
     * as after a runtime prompt.
     */
    static void handleOverlayResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && currentRequest != null) {
            currentRequest.onOverlayResult(Settings.canDrawOverlays(currentRequest.getContext()));
        }
        currentRequest = null;
        processNextRequest();
    }

    /**
     * An empty result array counts as not granted. Otherwise one non-granted entry is enough to
     * fail: {GRANTED, DENIED} gives false.
     */
    private static boolean allGranted(int[] grantResults) {
        if (grantResults.length <= 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lets the activity decide on resume whether to close or to start the next request.
     */
    static boolean hasPendingRequest() {
        PermissionRequest request = pendingRequests.peek();
        return request != null;
    }

    /**
     * Clears the flag even when the queue is empty, so the next show2 is accepted at once. The
     * next request is posted rather than run inline, so it starts after the current callback
     * returns.
     */
    static void processNextRequest() {
        requestInProgress = false;
        final PermissionRequest next = pendingRequests.poll();
        if (next != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    next.show2();
                }
            });
        }
    }
}
