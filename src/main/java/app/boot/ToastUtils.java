/*
 * Shows one short toast at a time from a string or a string resource, cancelling the toasts held
 * in the static fields first. On API 25 only, when the config center switch allows it, it reaches
 * into the toast's internal TN object by reflection and wraps its handler in ToastSafeHandler, so
 * exceptions raised while that handler dispatches messages are logged and not thrown. The toast
 * references are static and shared by all callers.
 */
package app.boot;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastUtils {
    private static Toast currentToast;
    private static Toast olderToast;
    private static Toast previousToast;

    public static void showResToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        // Throws Resources.NotFoundException when resId is not a string resource.
        String text = context.getResources().getString(resId);
        showToast(context, text);
    }

    public static void showToast(Context context, CharSequence text) {
        // Cancelling comes first, so even empty text or a null context clears the current toast.
        cancelAll();
        if (TextUtils.isEmpty(text) || context == null) {
            return;
        }
        // The application context keeps the toast from holding on to the caller's activity.
        Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        hookToastHandler(toast);
        try {
            // A failing show is ignored, yet the toast is still stored so the next call cancels
            // it.
            toast.show();
        } catch (Exception e) {
        }

        currentToast = toast;
    }

    public static void cancelAll() {
        if (currentToast != null) {
            try {
                // Each cancel has its own catch, so one failure still lets the others run and the
                // fields be cleared.
                currentToast.cancel();
            } catch (Throwable t) {
            }
            currentToast = null;
        }
        if (olderToast != null) {
            try {
                olderToast.cancel();
            } catch (Throwable t) {
            }
            olderToast = null;
        }
        if (previousToast != null) {
            try {
                previousToast.cancel();
            } catch (Throwable t) {
            }
            previousToast = null;
        }
    }

    private static void hookToastHandler(Toast toast) {
        if (toast == null) {
            return;
        }
        if (!isFixToastEnabled()) {
            return;
        }
        // Only API level 25 gets the handler wrap; other versions return without any reflection.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            try {
                // mTN and mHandler are private framework fields; if either is missing, the catch
                // below leaves the toast unchanged.
                Field fieldTN = Toast.class.getDeclaredField("mTN");
                if (fieldTN != null) {
                    fieldTN.setAccessible(true);
                    Object tn = fieldTN.get(toast);
                    Class<?> tnClass = fieldTN.getType();
                    if (tnClass != null) {
                        Field fieldHandler = tnClass.getDeclaredField("mHandler");
                        if (fieldHandler != null && tn != null) {
                            fieldHandler.setAccessible(true);
                            Handler handler = (Handler) fieldHandler.get(tn);
                            if (handler != null) {
                                Class<?> handlerClass = handler.getClass();
                                // The type check keeps an already wrapped handler from being
                                // wrapped again.
                                if (handlerClass != null && !ToastSafeHandler.class.isAssignableFrom(handlerClass)) {
                                    fieldHandler.set(tn, new ToastSafeHandler(handler));
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * 是否打开Toast安全Hook修复.
     */
    public static boolean isFixToastEnabled() {
        return ConfigCenter2.getInstance().getBoolean("dt_common_config", "enableFixToast", "true");
    }

    static class ToastSafeHandler extends Handler {
        /**
         * The original handler, to which all message work is forwarded.
         */
        private Handler delegate;

        /**
         * The implicit no-argument Handler constructor binds to the calling thread's Looper and
         * throws on a thread without one, which hookToastHandler's catch absorbs.
         */
        ToastSafeHandler(Handler handler) {
            delegate = handler;
        }

        @Override
        public void handleMessage(Message msg) {
            // Forwarding here too keeps direct handleMessage calls behaving like the original
            // handler.
            delegate.handleMessage(msg);
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // Exceptions from the original dispatch are logged and dropped instead of reaching
                // the looper.
                delegate.dispatchMessage(msg);
            } catch (Throwable t) {
                AppLog.logError("Toast", "toast show error:", t);
            }
        }
    }
}
