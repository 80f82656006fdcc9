// Stand-in for the APM SDK's entry for reading the app-wide preferences.
package com.taobao.application.common;

import com.taobao.application.common.impl.AppPreferencesImpl;

public class ApmManager {

    public static AppPreferences getAppPreferences() {
        return AppPreferencesImpl.instance();
    }
}
