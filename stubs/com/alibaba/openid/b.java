// Stand-in for the open device id (OAID) SDK: no vendor id provider exists here, so it hands out a
// random id made once and kept in preferences.
package com.alibaba.openid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class b {

    public static synchronized String a(Context context) {
        SharedPreferences sp = context.getSharedPreferences("openid", Context.MODE_PRIVATE);
        String id = sp.getString("oaid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("oaid", id).apply();
        }
        return id;
    }
}
