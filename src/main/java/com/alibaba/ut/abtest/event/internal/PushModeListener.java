/*
 * On a user event, asks the experiment manager to check for updates with reason "user". In Push
 * mode it also asks the pull service for both regular and beta updates.
 */
package com.alibaba.ut.abtest.event.internal;

import com.alibaba.ut.abtest.UTABMethod;
import com.alibaba.ut.abtest.event.EventHolder;
import com.alibaba.ut.abtest.event.EventListener;
import com.alibaba.ut.abtest.event.UserEvent;

import app.boot.ABTestSdk;

/**
 * 用户事件EventListener
 *
 */
public class PushModeListener implements EventListener<UserEvent> {

    @Override
    public void onEvent(EventHolder<UserEvent> holder) {
        ABTestSdk.getInstance().getExperimentManager().checkUpdate(true, "user");
        // Push模式下同时通知推送服务
        if (ABTestSdk.getInstance().getMethod() == UTABMethod.Push) {
            ABTestSdk.getInstance().getPullService().checkUpdate(true, "user");
            ABTestSdk.getInstance().getPullService().checkBetaUpdate(true);
        }
    }

}
