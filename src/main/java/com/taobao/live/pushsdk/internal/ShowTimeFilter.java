/*
 * Accepts a push only while the current time lies inside its payload's show window. Models without
 * a body pass, and a body without a payload fails.
 */
package com.taobao.live.pushsdk.internal;

import android.support.annotation.Nullable;

import com.taobao.live.pushsdk.model.PushBody;
import com.taobao.live.pushsdk.model.PushModel;
import com.taobao.live.pushsdk.model.PushPayload;

public class ShowTimeFilter implements PushFilter {
    @Override
    public boolean accept(@Nullable PushModel pushModel) {
        if (pushModel == null) {
            return false;
        }
        PushBody pushBody = pushModel.tlBody;
        if (pushBody == null) {
            return true;
        }
        PushPayload payload = pushBody.getPayload();
        if (payload == null) {
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Both bounds are inclusive and are compared as epoch milliseconds. With showBegin 1000
        // and showEnd 2000, now 2000 passes and 2001 is rejected.
        if(currentTimeMillis< payload.getShowBegin()) {
            return false;
        }
        if(currentTimeMillis>payload.getShowEnd()){
            return false;
        }
        return true;
    }
}
