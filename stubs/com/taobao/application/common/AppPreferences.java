// Stand-in for the APM SDK's read side of the app-wide preferences (device level, APM switches).
package com.taobao.application.common;

public interface AppPreferences {
    boolean getBoolean(String key, boolean defValue);

    int getInt(String key, int defValue);
}
