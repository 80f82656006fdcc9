/*
 * Notified when the displayed push changes and when it goes away.
 */
package com.taobao.live.pushsdk.internal;

import com.taobao.live.pushsdk.model.PushModel;

public interface PushStateListener {
    /**
     * push信息更新
     */
    public void onPushUpdated(PushModel pushModel);

    /**
     * push消息消失
     */
    public void onDismissed();
}
