/*
 * Reads step totals from a content provider whose rows are keyed by an hour number of the form
 * yyyyMMddHH00. One shared instance holds the Context from its first creation. A static user id is
 * re-read from the settings table on every getInstance call, and it decides whether getStepCount
 * filters rows by that uid or by a null uid. Callers build hour numbers with formatCalendar, query
 * a SUM over an inclusive range, and get the total capped at 100000, or -1 on failure.
 */
package com.alibaba.health.pedometer.sdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;

import java.util.Calendar;

public class MeizuStepProvider {
    /**
     * Created lazily under the class lock; the shown code never resets it.
     */
    private static MeizuStepProvider instance;
    private static final Uri BASE_URI = Uri
            .parse("content://com.meizu.net.pedometer/");
    private static final Uri STEP_COUNT_URI = Uri.parse(BASE_URI.toString()
            + "stepcount");
    private static final Uri SETTING_URI = Uri.parse(BASE_URI.toString()
            + "settinginfo");

    private Context mContext;

    /**
     * Static, so one value is shared by every caller; null or empty means rows with a null uid are
     * read.
     */
    private static String userId;

    public static MeizuStepProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (MeizuStepProvider.class) {
                if (instance == null)
                    instance = new MeizuStepProvider(context);
            }
        }
        // Runs on every call, not only on creation, so the filter follows the current settings row
        // at the cost of one settings query per call.
        loadUserId(context);
        return instance;
    }

    private static void loadUserId(Context context) {
        // If the settings query returns nothing or fails, uid stays null and step queries fall
        // back to rows without a uid.
        MeizuSettings settings = readSettings(context);
        userId = settings.getUid();
    }

    private static final class MeizuSettings {
        private String uid;
        private boolean addShortcut;

        public MeizuSettings() {
        }

        public final String getUid() {
            return this.uid;
        }

        public final void setUid(String uid) {
            this.uid = uid;
        }


        public final void setAddShortcut(boolean addShortcut) {
            this.addShortcut = addShortcut;
        }

    }

    private static MeizuSettings readSettings(Context context) {
        Cursor cursor = null;
        MeizuSettings settings = new MeizuSettings();
        try {
            // Columns are read back by position, so this projection order (flag first, uid second)
            // must match the getInt(0) and getString(1) calls below.
            cursor = context.getContentResolver().query(SETTING_URI,
                    new String[]{ "addshutcat", "uid"},
                    null, null, null);
            // Only the first row is used; a null or empty cursor leaves the defaults, false and a
            // null uid.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                int addShortcut = cursor.getInt(0);
                String uid = cursor.getString(1);
                if (addShortcut == 0) {
                    settings.setAddShortcut(false);
                } else {
                    settings.setAddShortcut(true);
                }
                settings.setUid(uid);
            }
        } catch (Throwable e) {
            HealthLogger.e("HealthPedometer#MeizuJarMock","MeizuJarMock", e);
        } finally {
            // Closing is guarded on its own, so a close failure cannot discard the settings
            // already built.
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Throwable ignored) {
            }
        }
        return settings;
    }

    private MeizuStepProvider(Context context) {
        this.mContext = context;
    }

    /**
     * 获取今天步数
     */
    public final int readTodaySteps() {
        // Today's hour-zero number plus 2300 spans hours 00 to 23, the same window
        // FlyMePedometer.readStep(Date) builds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        long startTime = formatCalendar(calendar);
        long endTime = startTime + 2300;
        return getStepCount(startTime, endTime);
    }

    /**
     * 将时间转换为 yyyyMMddHH00 形式的数字（月份取 Calendar.MONTH 的原值）
     */

    public static long formatCalendar(Calendar now) {
        // Returns -1 for a null calendar instead of throwing.
        if (null == now) {
            HealthLogger.e("HealthPedometer#MeizuJarMock", "MeizuJarMock.formatCalendar: calendar is null");
            return -1;
        }

        int year = now.get(Calendar.YEAR);

        int month = now.get(Calendar.MONTH);

        // Each field is zero-padded to two digits so the parts join into fixed-width digits; day 5
        // becomes "05" and hour 9 becomes "09".
        String monthStr = month < 10 ? "0" + month : "" + month;

        int day = now.get(Calendar.DAY_OF_MONTH);

        String dayStr = day < 10 ? "0" + day : "" + day;

        int hour = now.get(Calendar.HOUR_OF_DAY);

        String hourStr = hour < 10 ? "0" + hour : "" + hour;

        // These sets change the caller's Calendar after its fields were read; they do not affect
        // the returned number, which always ends in "00".
        now.set(Calendar.MINUTE, 0);

        now.set(Calendar.SECOND, 0);

        now.set(Calendar.MILLISECOND, 0);

        // A four-digit year plus four two-digit fields gives a twelve-digit number, which fits in
        // a long.
        return Long.parseLong(year + monthStr + dayStr + hourStr + "00");

    }

    /**
     * 获取指定时间段内的步数累加和
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    public final int getStepCount(long startTime, long endTime) {
        HealthLogger.d("HealthPedometer#MeizuJarMock", "MeizuJarMock.getStepCount: begin=" + startTime + ",end=" + endTime);
        long result = -1;
        Cursor cursor = null;
        try {
            // An empty user id selects rows whose uid is null, otherwise rows for that uid; both
            // time bounds are inclusive.
            if (TextUtils.isEmpty(userId)) {
                cursor = mContext.getContentResolver().query(STEP_COUNT_URI,
                        new String[]{"SUM(count)" }, "time>= ? AND time <= ? AND uid is null", new String[]{
                                String.valueOf(startTime),
                                String.valueOf(endTime)},
                        null);
            } else {
                cursor = mContext.getContentResolver().query(STEP_COUNT_URI,
                        new String[]{"SUM(count)" }, "time>= ? AND time <= ? AND uid = ?", new String[]{
                                String.valueOf(startTime),
                                String.valueOf(endTime), userId},
                        null);
            }
            if (cursor != null) {
                // A null cursor skips this block and leaves -1, while an empty cursor counts as 0
                // steps.
                if (cursor.getCount() == 0) {
                    result = 0;
                } else {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
                // The cap applies to both the 0 and the summed case; negative values pass through
                // unchanged.
                result = capSteps((int) result);
            }
        } catch (Throwable e) {
            // A failure in the query or the read leaves result at -1, since result is only
            // assigned after a successful read.
            HealthLogger.e("HealthPedometer#MeizuJarMock","MeizuJarMock", e);
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Throwable ignored) {
            }
        }
        return (int) result;
    }

    /**
     * 步数最大为100000
     */
    private static int capSteps(int defaultStep) {
        // Only an upper bound is applied: 150000 becomes 100000, while 0 or a negative value is
        // returned as given.
        if (defaultStep > 100000) {
            defaultStep = 100000;
        }
        return defaultStep;
    }
}
