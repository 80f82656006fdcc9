/*
 * Normalizes API names to the "/name/" form and flattens a header or parameter map of string lists
 * into a JSON string.
 */
package com.tmall.wireless.disguiser.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TMDisguiserUtil {
    /**
     * 保证api(例child)满足api是/child/这样的形式
     */
    public static String fixApi(String api) {
        // Only the missing slashes are added: "child" becomes "/child/" and "/a" becomes "/a/".
        if (!api.startsWith("/")) {
            api = "/" + api;
        }
        if (!api.endsWith("/")) {
            api = api + "/";
        }
        return api;
    }

    /**
     * 将网络请求的请求头和请求参数序列化到json字符串
     */
    public static String parseToJson(Map<String, List<String>> map) {

        JSONObject jsonObject = new JSONObject();

        for (String key : map.keySet()) {
            List<String> value = map.get(key);
            StringBuffer sb = new StringBuffer("");
            Iterator<String> iterator = value.iterator();
            while (iterator.hasNext()) {
                // Values are joined with ", ", so ["a", "b"] becomes "a, b".
                sb.append(sb.length() > 0 ? ", " + iterator.next() : iterator.next());
            }
            // Null or empty keys are left out of the JSON.
            if (!TextUtils.isEmpty(key)) {
                jsonObject.put(key, sb.toString());
            }
        }
        return jsonObject.toJSONString();
    }
}
