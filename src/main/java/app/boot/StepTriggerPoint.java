package app.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.health.pedometer.core.trigger.TriggerPoint;

/**
 * The app's moments for reading today's steps again: the screen turning on.
 * Each event goes to the step counter's trigger agent under its source name.
 */
public class StepTriggerPoint extends TriggerPoint {

    public static final String SCREEN_ON = "screen_on";

    private static final StepTriggerPoint INSTANCE = new StepTriggerPoint();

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
