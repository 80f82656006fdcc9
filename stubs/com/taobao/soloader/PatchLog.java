// Stand-in for the native-library loader's patch log: writes errors to logcat.
package com.taobao.soloader;

import android.util.Log;

public final class PatchLog {

    public static void error(Throwable t) {
        Log.e("SoPatch", String.valueOf(t), t);
    }
}
