/*
 * Sends page appearances and hits to the analytics SDK's default tracker. A page appearance gets
 * an spm-cnt property; control and custom hits are built as custom events with fixed event ids.
 */
package app.boot;

import android.app.Application;

import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Page and click tracking through the analytics SDK.
 */
public class UtTracker {

    private static final String TAG = "UtTracker";
    private static final int EVENT_CONTROL_HIT = 2101;
    private static final int EVENT_CUSTOM_HIT = 19999;

    /**
     * Only logs the device id read from the application.
     */
    public static void initUt(Application application) {
        AppLog.logInfo(TAG, "initUt utdid=" + com.ut.device.UTDevice.getUtdid(application));
    }

    public static void trackPageAppear(Object page, String pageName, String spmCnt, Map<String, String> properties) {
        // Copies the caller's map so that adding spm-cnt leaves it unchanged; a null map starts
        // empty. spmCnt replaces any spm-cnt already in the map.
        Map<String, String> props = properties == null ? new HashMap<String, String>() : new HashMap<>(properties);
        props.put("spm-cnt", spmCnt);
        UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(page, pageName);
        UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(page, props);
    }

    public static void sendControlHit(String pageName, String controlName, Map<String, String> properties) {
        // Control hits use event 2101 with arg1 as pageName_controlName, so page "Home" and
        // control "Buy" give "Home_Buy"; arg2 and arg3 stay null.
        send(pageName, EVENT_CONTROL_HIT, pageName + "_" + controlName, null, null, properties);
    }

    public static void sendCustomHit(String pageName, String arg1, String arg2, String arg3, Map<String, String> properties) {
        send(pageName, EVENT_CUSTOM_HIT, arg1, arg2, arg3, properties);
    }

    private static void send(String pageName, int eventId, String arg1, String arg2, String arg3, Map<String, String> properties) {
        UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(pageName, eventId, arg1, arg2, arg3, properties);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }
}
