/*
 * Reads step counts from a content provider whose rows are matched against epoch-millisecond
 * bounds. Both date reads end in readStep(long, long), which clamps the window to now and sums the
 * step column of every row whose end time falls inside it. Negative results are status codes: -1
 * for an empty window or a null cursor, -2 when no rows match, -3 for a denied permission or a
 * query failure. isSupported asks the platform feature parser through reflection.
 */
package com.alibaba.health.pedometer.sdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Keep;

import com.alibaba.health.pedometer.core.datasource.Pedometer;
import com.alibaba.health.pedometer.core.datasource.feature.SpecifiedBrandAbility;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.util.TimeHelper;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

@Keep
public class MiuiPedometer implements Pedometer, SpecifiedBrandAbility {
    private static final String TAG = "HealthPedometer#MiuiPedometer";
    /**
     * Projection order matters: the sum reads column index 3, the _steps column.
     */
    private static final Uri URI = Uri.parse("content://com.miui.providers.steps/item");
    private static final String[] PROJECTION = new String[]{
            "_id",
            "_begin_time",
            "_end_time",
            "_steps"
    };
    /**
     * Only the end time is tested, so a record counts when it ends inside the window even if it
     * began before the start.
     */
    private static final String SELECTION = "_end_time  >= ? and _end_time <= ?";
    private Context mContext;

    /**
     * 传入上下文Context，插件在这里完成初始化
     */
    @Override
    public void onCreate(Context context) {
        mContext = context;
    }

    @Override
    public void onDestroy() {
        mContext = null;
    }

    @Override
    public int readDailyStep() {
        if (!SdkUtil.isPermissionGranted()) {
            return -3;
        }
        long now = System.currentTimeMillis();
        // Today's window runs from midnight to the current moment.
        long startTime = TimeHelper.getZeroTimeOfToday();
        return readStep(startTime, now);
    }

    @Override
    public int readStep(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // The day spans 00:00:00 to 23:59:59 of the date's calendar day; for today the end is
        // later clamped to now.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long startTime = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        long endTime = c.getTimeInMillis();
        return readStep(startTime, endTime);
    }

    @Override
    public int readStep(long startTime, long endTime) {
        long now = System.currentTimeMillis();
        // After clamping, a future day has startTime >= endTime and returns -1.
        if (endTime > now) {
            endTime = now;
        }
        if (startTime >= endTime) {
            return -1;
        }
        String startArg = String.valueOf(startTime);
        String endArg = String.valueOf(endTime);
        Cursor cursor = null;
        int step = 0;
        try {
            cursor = mContext.getContentResolver().query(URI, PROJECTION, SELECTION,
                    new String[]{startArg, endArg }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Each row's _steps is added to the running total.
                    do {
                        int steps = cursor.getInt(3);
                        step += steps;
                    } while (cursor.moveToNext());
                } else {
                    HealthLogger.i(TAG, "readStep: cursor is empty");
                    // Returning here still runs the finally block, so the cursor is closed.
                    return -2;

                }

            } else {
                return -1;

            }
        } catch (Throwable e) {
            HealthLogger.e(TAG, "readStep error: " + step, e);
            // -3 replaces any partial sum; readDailyStep uses the same code for a denied
            // permission.
            step = -3;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        HealthLogger.d(TAG, "readStep: " + step);
        return step;

    }

    @Override
    public boolean isSupported(Context context) {

        boolean support = false;
        try {
            // FeatureParser is looked up by name because it is not part of the standard platform;
            // where it is absent, loadClass throws and support stays false.
            ClassLoader classLoader = MiuiPedometer.class.getClassLoader();
            // miui.util.FeatureParser
            Class FeatureParser = classLoader.loadClass("miui.util.FeatureParser");
            Method getBoolean = FeatureParser.getDeclaredMethod("getBoolean", new Class[]{String.class, boolean.class});
            getBoolean.setAccessible(true);
            // The method is static, so the receiver is null; false is the default returned when
            // the feature key is absent.
            support = (boolean)getBoolean.invoke(null, new Object[]{"support_steps_provider", false});
        } catch (Throwable e) {
            HealthLogger.e(TAG, "isSupport:", e);
        }
        return support;
    }

    @Override
    public String[] getSpecifiedBrands() {
        return new String[]{"xiaomi"};
    }
    @Override
    public String getDataSource() {
        return "miui";
    }
}
