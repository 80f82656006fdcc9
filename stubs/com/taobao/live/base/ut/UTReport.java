// Stand-in for the live base library's UT report: sends a custom hit (event id 19999) through the
// UT tracker stand-in.
package com.taobao.live.base.ut;

import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.Map;

public class UTReport {
    public static void custom(String page, String event, Map<String, String> args) {
        UTAnalytics.getInstance().getDefaultTracker()
                .send(new UTOriginalCustomHitBuilder(page, 19999, event, null, null, args).build());
    }
}
