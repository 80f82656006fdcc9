/*
 * String fields for the countdown JSON that TimerManager reads and writes.
 */
package com.brilevan.treasure.pedometer;

import android.support.annotation.Keep;

@Keep
public class TLGoldTimerJsModel {
    public String round;
    public String time;
    public String type;
    public String biz;
    public String serviceTime;

}
