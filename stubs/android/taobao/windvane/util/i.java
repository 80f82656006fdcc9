// Stand-in for the web container SDK's phone info helper: a = device id, b = SIM operator code.
package android.taobao.windvane.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class i {

    public static String a(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String b(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager == null ? null : manager.getSimOperator();
        return operator == null ? "" : operator;
    }
}
