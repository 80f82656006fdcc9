/*
 * Contract for a single check that decides whether a push model may be shown; the model may be
 * null.
 */
package com.taobao.live.pushsdk.internal;

import android.support.annotation.Nullable;

import com.taobao.live.pushsdk.model.PushModel;

public interface PushFilter {
    boolean accept(@Nullable PushModel pushModel);
}
