package com.alibaba.health.pedometer.core.datasource.agent;

import java.util.Date;
import java.util.List;

/**
 * One stored value per day.
 */
public interface DateStorage<T> {

    T query(Date date);

    void update(Date date, T value);

    void remove(Date date);

    List<T> getAll();

    void cleanExpiredData();

    /** The key prefix of this storage's entries. */
    String module();
}
