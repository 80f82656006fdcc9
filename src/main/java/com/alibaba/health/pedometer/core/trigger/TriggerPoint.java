package com.alibaba.health.pedometer.core.trigger;

import android.content.Context;

/**
 * A moment at which today's steps are read again (a sensor change, an app event). Its events go
 * to the TriggerPointAgent, which throttles and dispatches them.
 */
public abstract class TriggerPoint {

    public void onCreate(Context context) {
    }

    public void onDestroy() {
    }

    public void setListener(OnTriggerListener listener) {
    }

    public abstract String getPointSource();

    public void notifyEventChanged() {
        notifyEventChanged(getPointSource());
    }

    public void notifyEventChanged(String source) {
        TriggerPointAgent.getInstance().notifyEventChanged(source);
    }

    public interface OnTriggerListener {

        void onTrigger(String triggerPointName);
    }
}
