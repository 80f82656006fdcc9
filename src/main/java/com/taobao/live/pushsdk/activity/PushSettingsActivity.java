package com.taobao.live.pushsdk.activity;

import android.widget.CompoundButton;

import com.brilevan.treasure.base.app.BaseActivity;
import com.taobao.live.pushsdk.util.PushSettings;

/**
 * 推送自定义设置页
 */
public class PushSettingsActivity extends BaseActivity {

    // 前台推送开关监听
    class ForegroundPushChangeListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Writes through on every check change, including ones made programmatically with
         * setChecked.
         */
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            PushSettings.setForegroundPushEnabled(isChecked);
        }
    }
}
