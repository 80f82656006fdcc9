/*
 * Sums one day's step count from a content provider that stores one row per hour. queryStepByDate
 * selects rows whose date column equals the given string, wraps each row in a StepRecord that
 * reads its columns by name, and adds up the per-hour counts. A day with no rows yields -1.
 */
package com.alibaba.health.pedometer.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;

public class ZuiStepProvider {
    private static final Uri STEP_URI = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority("com.zui.uhealth")
            .appendPath("step").build();

    public static int queryStepByDate(Context context, String date) {
        Cursor cursor = null;
        int stepCount = 0;
        try {
            // A null projection returns every column, which StepRecord needs since it reads id,
            // date, hour and count.
            cursor = context.getContentResolver().query(STEP_URI, null, StepColumns.dateColumn + "=?", new String[]{date}, null);
            // A null or empty cursor gives -1, so a day with no rows is reported as -1 rather than
            // 0.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    StepRecord stepRecord = new StepRecord(cursor);
                    // The compound assignment narrows the long sum back to int.
                    stepCount += stepRecord.stepCount;
                } while (cursor.moveToNext());
            } else {
                stepCount = -1;
            }

        } catch (Exception e) {
            // A failure returns whatever was summed before it, 0 if it came before the first row.
            HealthLogger.e("HealthPedometer#ZuiStepProvider", "queryStepByDate", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        HealthLogger.d("HealthPedometer#ZuiStepProvider", "queryStepByDate "+" date=" +date+",count="+ stepCount);

        return stepCount;
    }

    private static final class StepColumns {
        private static String idColumn = "_id";
        private static String dateColumn = "date";
        private static String hourColumn = "hour";
        private static String stepCountColumn = "currentHourStepCount";
    }

    private static final class StepRecord {
        private StepRecord(Cursor cursor) {
            // Columns are found by name, so the provider's column order does not matter.
            id = cursor.getLong(cursor.getColumnIndex(StepColumns.idColumn));
            date = cursor.getString(cursor.getColumnIndex(StepColumns.dateColumn));
            hour = cursor.getInt(cursor.getColumnIndex(StepColumns.hourColumn));
            stepCount = cursor.getLong(cursor.getColumnIndex(StepColumns.stepCountColumn));
        }

        public Long id;
        public String date;
        private int hour;
        private Long stepCount;

    }
}
