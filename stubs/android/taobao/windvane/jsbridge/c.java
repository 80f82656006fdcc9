// Stand-in for the web container's guarded plugin base: the bridge calls executeSafe, which a
// subclass may wrap around execute.
package android.taobao.windvane.jsbridge;

public abstract class c extends WVApiPlugin {

    public boolean executeSafe(String action, String params, WVCallBackContext callback) {
        return execute(action, params, callback);
    }
}
