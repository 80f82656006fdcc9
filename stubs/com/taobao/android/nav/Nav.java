// Stand-in for the navigation SDK's Nav: opens a URL with ACTION_VIEW, resolved in the app's own
// package first, then anywhere; false when nothing handles it.
package com.taobao.android.nav;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class Nav {

    /** Preprocessor that may veto a navigation (false stops it). */
    public interface f {
        boolean beforeNavTo(Intent intent);
    }

    private final Context context;

    private Nav(Context context) {
        this.context = context;
    }

    public static Nav from(Context context) {
        return new Nav(context);
    }

    public boolean toUri(String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setPackage(context.getPackageName());
        ComponentName target = intent.resolveActivity(context.getPackageManager());
        if (target == null) {
            intent.setPackage(null);
            target = intent.resolveActivity(context.getPackageManager());
        }
        if (target == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
