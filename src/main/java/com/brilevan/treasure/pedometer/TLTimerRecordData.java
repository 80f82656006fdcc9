/*
 * Plain @Keep holder: counting flag, countdown value and server time.
 */
package com.brilevan.treasure.pedometer;

import android.support.annotation.Keep;

@Keep
public class TLTimerRecordData {

    public boolean isCounting;
    public int countDownTime;
    public String serviceTime;
}
