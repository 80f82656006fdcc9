/*
 * Hand-off activity that, only in debug builds, opens the network mock screen with an app_key
 * extra and then closes itself; in other builds it finishes at once.
 */
package com.brilevan.treasure.devkit.network;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tmall.wireless.disguiser.main.MockActivity;

import app.boot.AppContext;

public class DisguiserTransferActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!AppContext.getInstance().isDebug()) {
            finish();
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, MockActivity.class);
        intent.putExtra("app_key", "YOUR_APP_KEY");
        startActivity(intent);
        // Zero animations keep the hand-off invisible, so only the mock screen appears to open.
        overridePendingTransition(0,0);
        finish();
    }
}
