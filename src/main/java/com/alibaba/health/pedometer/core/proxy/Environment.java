package com.alibaba.health.pedometer.core.proxy;

import android.content.Context;
import android.os.Handler;

/**
 * The host's context and a background handler for slow work.
 */
public interface Environment extends Proxy {

    Context getContext();

    Handler getHandler();
}
