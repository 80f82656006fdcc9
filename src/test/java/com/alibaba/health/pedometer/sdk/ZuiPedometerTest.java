/*
 * Checks the vendor source used on Lenovo devices. FakeZuiProvider, registered under
 * "com.zui.uhealth", serves hourly step rows per day. setUp sets the brand and provider before
 * PedometerManager.init, then sends a sensor reading of 3000, so today has both a vendor count and
 * a sensor count. The tests check that the daily read answers the vendor sum with source "zui",
 * that a past day comes from the vendor rows, and that AccuracyRateManager logs a report for a day
 * whose sources were stored by a read.
 */
package com.alibaba.health.pedometer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.net.Uri;
import android.util.Log;

import com.alibaba.health.pedometer.PedometerTestSupport;
import com.alibaba.health.pedometer.core.PedometerSDK;
import com.alibaba.health.pedometer.core.analyse.AccuracyRateManager;
import com.alibaba.health.pedometer.core.util.TimeHelper;
import com.brilevan.treasure.pedometer.PedometerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ZuiPedometerTest {

    /** The vendor's health app: hourly step rows per day (date yyyyMMdd). */
    public static class FakeZuiProvider extends ContentProvider {
        /**
         * Columns are _id, date, hour and currentHourStepCount. Yesterday has one row of 4000.
         * Today has hours 8 and 9 with 1200 and 1300.
         */
        static final Object[][] ROWS = {
                {1L, TimeHelper.getDateFormat(TimeHelper.getDate(-1)), 10, 4000L},
                {2L, TimeHelper.getDateFormat(TimeHelper.getDate(0)), 8, 1200L},
                {3L, TimeHelper.getDateFormat(TimeHelper.getDate(0)), 9, 1300L},
        };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "date", "hour", "currentHourStepCount"});
            for (Object[] row : ROWS) {
                // Only a "date=?" selection is answered, by comparing args[0] with each row's
                // formatted date. Any other selection gets an empty cursor.
                if ("date=?".equals(selection) && row[1].equals(args[0])) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private Sensor sensor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensor = PedometerTestSupport.prepareDevice(app);
        // The brand and provider must be in place before init. The sensor reading follows init, so
        // the sensor side also has today's count.
        ShadowBuild.setBrand("Lenovo");
        Robolectric.setupContentProvider(FakeZuiProvider.class, "com.zui.uhealth");
        PedometerManager.init();
        PedometerTestSupport.sendSteps(app, sensor, 3000);
    }

    private String readToday() throws InterruptedException {
        BlockingQueue<String> read = new LinkedBlockingQueue<>();
        // Only the count and the source are kept, so results read as "count/source".
        PedometerSDK.readDailyStep((count, trigger, source) -> read.add(count + "/" + source));
        return read.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void vendorCountIsPreferredOverTheSensor() throws Exception {
        // 2500 is today's 1200 + 1300, answered instead of the sensor's 3000. Yesterday's single
        // row gives 4000.
        assertEquals("2500/zui", readToday());
        assertEquals(4000, PedometerSDK.readStep(TimeHelper.getDate(-1)));
    }

    @Test
    public void accuracyReportReadsTheSourcesOfAStoredDay() throws Exception {
        // Yesterday has no stored record of sources yet, so the analysis answers false.
        assertEquals(false, AccuracyRateManager.analyse(TimeHelper.getDate(-1)));
        // This read stores today's sources. Clearing the log afterwards leaves only the report
        // written by the next analyse.
        readToday();
        ShadowLog.clear();

        assertTrue(AccuracyRateManager.analyse(TimeHelper.getDate(0)));

        boolean reported = false;
        // The report counts only if it is a debug entry under the user trace tag that names the
        // event, the zui count of 2500 and target_record.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HealthPedometer#UserTrace")) {
            reported |= item.type == Log.DEBUG && item.msg.contains("event:step_accuracy_rate")
                    && item.msg.contains("\"zui\":2500") && item.msg.contains("target_record");
        }
        assertTrue(reported);
    }
}
