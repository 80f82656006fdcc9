// Stand-in for the web container's short-named call result: key/value pairs sent to the page as a
// JSON object through WVCallBackContext.success(m)/error(m).
package android.taobao.windvane.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

public class m {

    private final JSONObject data = new JSONObject();

    public void a(String key, String value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            // a null key is left out
        }
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
