package app.boot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.health.pedometer.core.trigger.TriggerPoint;
import com.brilevan.treasure.base.app.AppLifecycleTracker;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;

/**
 * The app's moments for reading today's steps again: the screen turning on, the app coming to
 * the foreground and a completed login.
 * Each event goes to the step counter's trigger agent under its source name.
 */
public class StepTriggerPoint extends TriggerPoint {

    public static final String SCREEN_ON = "screen_on";
    public static final String BROUGHT_TO_FOREGROUND = "brought_to_foreground";
    public static final String LOGIN = "login";

    private static final StepTriggerPoint INSTANCE = new StepTriggerPoint();

    private final AppLifecycleTracker.AppStateListener foregroundListener = new AppLifecycleTracker.AppStateListener() {
        @Override
        public void onForeground(Activity activity) {
            notifyEventChanged(BROUGHT_TO_FOREGROUND);
        }

        @Override
        public void onBackground(Activity activity) {
        }
    };
    private volatile String pointSource;
    private boolean started;

    public static StepTriggerPoint getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the app's receivers once; later calls do nothing.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        Context context = AppContext.getInstance().getContext();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifyEventChanged(SCREEN_ON);
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_ON));
        AppLifecycleTracker.getInstance().registerAppStateListener(foregroundListener);
        LoginBroadcastHelper.registerLoginReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (LoginAction.NOTIFY_LOGIN_SUCCESS.name().equals(intent.getAction())) {
                    notifyEventChanged(LOGIN);
                }
            }
        });
    }

    @Override
    public void notifyEventChanged(String source) {
        pointSource = source;
        super.notifyEventChanged(source);
    }

    /**
     * The source of the last event this point sent.
     */
    @Override
    public String getPointSource() {
        return pointSource;
    }
}
