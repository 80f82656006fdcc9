// Stand-in for the push channel's vivo vendor registrar: the vendor channel is not available here,
// so registering only logs.
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public class VivoRegister {
    public static void register(Context context) {
        Log.i("VivoRegister", "vendor push not available");
    }
}
