/*
 * beforeNavTo checks each intent. When the data URI has the scheme "disguiser", it posts a toast
 * to the main thread and returns false; for any other intent it returns true.
 */
package com.tmall.wireless.disguiser.util;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.taobao.android.nav.Nav;

public class DisguiserNavPreprocessor implements Nav.f {
    private Application myApp;

    /**
     * The handler is bound to the main looper, so the toast appears on the UI thread whichever
     * thread calls beforeNavTo.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public DisguiserNavPreprocessor(Application application) {
        this.myApp = application;
    }

    @Override
    public boolean beforeNavTo(Intent intent) {
        // An intent without data or scheme throws here; the catch swallows the error and the
        // method returns true.
        try {
            if (intent != null) {
                if (intent.getData().getScheme().equals("disguiser")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(myApp, "test beforeNavTo", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return false;
                }
            }
        } catch (Throwable throwable) {
        }
        return true;
    }
}
