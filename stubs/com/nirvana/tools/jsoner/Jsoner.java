// Stand-in for the helper library's interface of objects that write and read their own JSON.
package com.nirvana.tools.jsoner;

import org.json.JSONObject;

public interface Jsoner {

    JSONObject toJson();

    void fromJson(JSONObject json);
}
