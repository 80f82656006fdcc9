// Stand-in for the push channel's Huawei vendor registrar: the vendor channel is not available
// here, so registering only logs.
package org.android.agoo.huawei;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {
    public static void register(Application application) {
        Log.i("HuaWeiRegister", "vendor push not available");
    }
}
