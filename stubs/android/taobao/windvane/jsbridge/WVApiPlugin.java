// Stand-in for the web container's JS bridge plugin base: a plugin answers the actions it knows.
package android.taobao.windvane.jsbridge;

import android.content.Context;

public abstract class WVApiPlugin {

    protected Context mContext;

    void initialize(Context context) {
        mContext = context;
    }

    /** Returns false for an action the plugin does not know; the page is then answered false. */
    public abstract boolean execute(String action, String params, WVCallBackContext callback);
}
