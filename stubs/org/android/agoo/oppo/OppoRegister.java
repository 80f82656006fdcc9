// Stand-in for the push channel's OPPO vendor registrar: the vendor channel is not available here,
// so registering only logs.
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
        Log.i("OppoRegister", "vendor push not available");
    }
}
