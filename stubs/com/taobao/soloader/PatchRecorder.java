// Stand-in for the native-library loader's record of the patch versions applied, kept in memory.
package com.taobao.soloader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PatchRecorder {
    private static final List<String> RECORDED = new CopyOnWriteArrayList<String>();

    public static void record(String patchVersion) {
        RECORDED.add(patchVersion);
        SoLog.logInfo("patch recorded " + patchVersion);
    }

    public static List<String> recorded() {
        return RECORDED;
    }
}
