/*
 * Launch screen that sends the user on to HomeActivity, first running a provisioning flow when
 * ProvisionState reports the app as unprovisioned. Every navigation is posted on a main-thread
 * handler with a one-second delay, and onDestroy clears that handler so a closed splash never
 * starts home. A provisioned launch reaches home about one second after onCreate; after a
 * completed provisioning flow the two delays add up to about two seconds.
 */
package com.brilevan.treasure.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.brilevan.treasure.R;
import com.brilevan.treasure.base.app.BaseActivity;
import com.brilevan.treasure.base.app.ProvisionState;
import com.brilevan.treasure.base.push.PushTransferActivity;
import com.brilevan.treasure.home.HomeActivity;
import com.taobao.android.nav.Nav;

import app.boot.AppLog;
import app.boot.ProvisionFlow;

public class SplashActivity extends BaseActivity {
    /**
     * Bound to the main looper so the delayed runnables run on the UI thread, where starting
     * activities and finishing are allowed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dt_home_layout_splash_activity);
        // FullScreen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        boolean provisioned = ProvisionState.isProvisioned();
        AppLog.logInfo("SplashActivity", "onCreate: isProvisioned = " + provisioned);
        if (provisioned) {
            goHome();
        } else {
            // When unprovisioned, only the flow's listener moves on to home; nothing else
            // navigates away from this screen.
            setupActionBar();
        }
    }

    private void setupActionBar() {
        ProvisionFlow actionBar = new ProvisionFlow(SplashActivity.this, new ProvisionState.ProvisionListener() {
            @Override
            public void onProvisioned() {
                ((ProvisionState.ProvisionListener) getApplication()).onProvisioned();
                // The Application object is cast to ProvisionListener and notified first, so the
                // application class must implement that interface or this cast throws; this delay
                // then adds to the one inside startHomeActivity.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goHome();

                    }
                }, 1000);
            }
        });
        actionBar.start();
    }

    private void goHome() {
        startHomeActivity();
    }

    private void startHomeActivity() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLog.logInfo("SplashActivity", "startHomeActivity");
                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                startActivity(intent);
                // Opened from a push: its landing page goes on top of home.
                String pushUrl = getIntent().getStringExtra(PushTransferActivity.KEY_PUSH_URL);
                if (pushUrl != null) {
                    Nav.from(SplashActivity.this).toUri(pushUrl);
                }
                // Finishing removes the splash from the back stack, so Back from home does not
                // return here.
                finish();
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        // Passing null drops every pending runnable, including a queued home launch, so a
        // destroyed splash starts nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
