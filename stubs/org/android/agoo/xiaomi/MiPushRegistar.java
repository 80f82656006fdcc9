// Stand-in for the push channel's Xiaomi vendor registrar: the vendor channel is not available
// here, so registering only logs.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegistar", "vendor push not available");
    }
}
