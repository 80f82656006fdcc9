/*
 * Singleton store for the daily step record under the "step" module, and building it prunes
 * expired entries once. update merges per-source counts into today's StepDataSet, creating one if
 * none is stored, and writes it back. The read helpers return "" or 0 when nothing is stored for
 * the date.
 */
package com.alibaba.health.pedometer.core.datasource.agent;

import com.alibaba.health.pedometer.core.util.TimeHelper;

import java.util.Date;
import java.util.Map;

public class StepDataManager extends BaseDateStorage<StepDataSet> {

    public String getDataSource() {
        StepDataSet dataSet = query(TimeHelper.getDate(0));
        if (dataSet == null) {
            return "";
        }
        return dataSet.getSource();
    }

    public int getDailyCount() {
        StepDataSet dataSet = query(TimeHelper.getDate(0));
        if (dataSet == null) {
            return 0;
        }
        return dataSet.getDailyCount();

    }

    @Override
    public String module() {
        return "step";
    }

    private static class SingletonHandler {
        private static final StepDataManager INSTANCE = new StepDataManager();
    }

    public static StepDataManager get() {
        return SingletonHandler.INSTANCE;
    }

    private StepDataManager() {
        cleanExpiredData();
    }

    public StepDataSet update(String source, Map<String, Object> values, int totalCount) {
        StepDataSet dataSet = super.query(TimeHelper.getDate(0));
        if (dataSet == null) {
            dataSet = StepDataSet.create();
        }

        dataSet.update(source, values, totalCount);
        // Keyed by the date parsed from the set's formatDate, which for a newly created set is
        // today.
        super.update(dataSet.getDate(), dataSet);
        return dataSet;
    }

    public int query(Date date, String source) {
        StepDataSet dataSet = super.query(date);
        if (dataSet == null) return 0;

        return dataSet.query(source);
    }
}
