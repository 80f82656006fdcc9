/*
 * Stores push preferences and a per-day push count in shared preferences. recordPush appends the
 * current time to a JSON list under "pushRecord". isPushLimitReached counts the entries on today's
 * local date and compares that count with a remote-config limit. The foreground-push flag defaults
 * to true when unset.
 */
package com.taobao.live.pushsdk.util;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.live.base.TaoLiveContext;
import com.taobao.live.base.orange.TaoLiveOrangeFacade;
import com.taobao.live.base.support.SharedPreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PushSettings {
    /**
     * 是否开启前台Push开关（默认开启）
     */
    public static boolean isForegroundPushEnabled() {
        return SharedPreferencesHelper.getBoolean(TaoLiveContext.getInstance().getApplicationContext(), "foregroundPushEnable", true);
    }

    public static void setForegroundPushEnabled(boolean b) {
        SharedPreferencesHelper.setBoolean(TaoLiveContext.getInstance().getApplicationContext(), "foregroundPushEnable", b);

    }

    /**
     * Serialized with fastjson as the whole "pushRecord" value, with timestamps in epoch
     * milliseconds.
     */
    public static class PushRecord {
        public List<Long> timestamps=new ArrayList<>();

    }
    /**
     * 记录一次push
     */
    public static void recordPush(){
        Application application=TaoLiveContext.getInstance().getApplicationContext();
        String pushRecordStr=SharedPreferencesHelper.getString(application,"pushRecord");
        PushRecord pushRecord;
        // With no stored record a new empty list is started. Otherwise earlier entries, including
        // those from older days, are kept and the new one is appended.
        if(TextUtils.isEmpty(pushRecordStr)){
            pushRecord=new PushRecord();
        }else{
            pushRecord= JSON.parseObject(pushRecordStr,PushRecord.class);
        }
        pushRecord.timestamps.add(System.currentTimeMillis());
        SharedPreferencesHelper.setString(application, "pushRecord",JSON.toJSONString(pushRecord));
    }


    /**
     * 今天的push次数是否达到上限
     */
    public static boolean isPushLimitReached(){
        Application application=TaoLiveContext.getInstance().getApplicationContext();
        String pushRecordStr= SharedPreferencesHelper.getString(application,"pushRecord");
        if(TextUtils.isEmpty(pushRecordStr)){
            return false;
        }
        PushRecord pushRecord= JSON.parseObject(pushRecordStr,PushRecord.class);
        String nowDay=formatDay(System.currentTimeMillis());
        int count=0;
        // Example: entries from yesterday, today 09:00 and today 12:00 give a count of 2, which
        // meets a limit of 2 and returns true.
        for (Long seconds:pushRecord.timestamps){
            String day=formatDay(seconds);
            if(TextUtils.equals(nowDay,day)){
                count++;
            }
        }
        // With nothing from today, the whole record is deleted so entries from past days do not
        // pile up. Older entries stay while today has any.
        if(count==0){
            SharedPreferencesHelper.removeKey(application,"pushRecord");
        }

        return count>= TaoLiveOrangeFacade.getIntegerConfig("TLMainBundle","BannerPushLimit", "2");
    }

    private static String formatDay(long milliSeconds){
        // Uses the default time zone, so "today" follows the device's local calendar day.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(milliSeconds));
    }
}
