/*
 * Base for app screens. At creation it can lay content out under transparent status and navigation
 * bars, and it sets up the support action bar with an up arrow and an empty title. Pressing the up
 * arrow is offered to handleKeyEvent as a back key release, and the activity finishes unless a
 * subclass consumes it.
 */
package com.brilevan.treasure.base.app;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import app.boot.AppLog;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses return false from isImmersiveEnabled to keep the standard bars. The
        // transparent colors need API 21, while the flag changes below run on every version.
        if (isImmersiveEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        setupActionBar();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
    }

    protected boolean isImmersiveEnabled() {
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (AppLog.debugEnabled) {
            AppLog.logDebug("BaseActivity", "onSupportNavigateUp");
        }
        // Always returns true, so the up action counts as handled whether the subclass consumed it
        // or finish ran.
        if (!handleKeyEvent(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
            finish();
        }
        return true;
    }

    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }
}
