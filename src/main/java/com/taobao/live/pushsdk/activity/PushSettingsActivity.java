/*
 * Shows a settings screen with one switch for the foreground push preference. The switch starts
 * from the value stored in PushSettings, and every toggle writes the new state straight back.
 */
package com.taobao.live.pushsdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.brilevan.treasure.base.app.BaseActivity;
import com.taobao.live.pushsdk.R;
import com.taobao.live.pushsdk.util.PushSettings;

/**
 * 推送自定义设置页
 */
public class PushSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_activity_settings);
        Switch foregroundSwitch = findViewById(R.id.push_settings_foreground);
        // The checked state is set before the listener is attached, so setting the starting value
        // does not write it back to PushSettings.
        foregroundSwitch.setChecked(PushSettings.isForegroundPushEnabled());
        foregroundSwitch.setOnCheckedChangeListener(new ForegroundPushChangeListener());
    }

    // 前台推送开关监听
    class ForegroundPushChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Each toggle is saved at once. There is no separate save step and no undo.
            PushSettings.setForegroundPushEnabled(isChecked);
        }
    }
}
