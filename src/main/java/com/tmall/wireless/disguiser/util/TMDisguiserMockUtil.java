/*
 * Reads and writes mock and fuzz settings kept in SharedPreferences. The
 * "com.tmall.wireless_disguiser_preference" file holds the selected mock configuration ids, each
 * configuration's JSON under its id, the fuzzed API set, the selected fuzz ids and the global fuzz
 * flag. Fuzz step counters live in a separate file keyed by fuzz test id, and the ATS replay
 * switch lives in a third file. getOriginData uses getMockData to read configuration fields and
 * matches a request URL against them; removeFuzzID clears one fuzz id from both the main file and
 * the step record.
 */
package com.tmall.wireless.disguiser.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

/**
 * Description Mock数据缓存
 *
 */
public class TMDisguiserMockUtil {

    static final String TAG = "TMDisguiser";

    /**
     * Returns the string under mockKey from a JSON object text. It returns null when the text is
     * null or empty, parses to null, fails to parse, or lacks the key.
     */
    public static String getMockData(String mockResult, String mockKey) {
        try {
            JSONObject jsonObjectTemp = null;
            String resStr = null;
            if (!TextUtils.isEmpty(mockResult)) {
                jsonObjectTemp = JSON.parseObject(mockResult);
                if (jsonObjectTemp != null) {
                    resStr = jsonObjectTemp.getString(mockKey);
                }
            } else {
                return null;
            }
            return resStr;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获得此次网络请求关联的配置ID，从该ID中获取Mock数据
     */
    public static String getOriginData(Context context, String urlString, String api) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.tmall.wireless_disguiser_preference", Context.MODE_PRIVATE); //获得文件中的值
        String originData = null;
        // Set iteration order is not defined, so when several selected configurations match, which
        // one is returned is not fixed.
        Set<String> selectedID = sharedPreferences.getStringSet("key_mock_configurations_selected_id", null);
        if (selectedID != null && selectedID.size() > 0) {
            for (String validTestItemId : selectedID) {
                String tmpData = sharedPreferences.getString(validTestItemId, null);
                //获取该配置的参数
                String parametersString = TMDisguiserMockUtil.getMockData(tmpData, "parameters");
                //获取Mock的api
                String apiString = TMDisguiserMockUtil.getMockData(tmpData, "api");
                String[] splitURL = urlString.split("\\?");
                splitURL = splitURL[0].split("\\/");
                String normativeApi = splitURL[splitURL.length - 2];
                //获取Mock的api,带/
                if (!normativeApi.equalsIgnoreCase(apiString) && !apiString.contains(api)) {
                    continue;
                }

                // A configuration without parameters matches on api alone.
                if (!TextUtils.isEmpty(parametersString)) {
                    boolean paramValid = true;
                    try {
                        // Both the stored parameters and the URL are decoded, so encoded and plain
                        // forms compare alike.
                        parametersString = URLDecoder.decode(parametersString, "UTF-8");//设置URL解码
                        String[] params = parametersString.split("&");
                        String decodedUrl = URLDecoder.decode(urlString, "UTF-8");
                        // Every "&"-separated parameter must be found; the first one that is
                        // missing ends the loop with paramValid false.
                        for (String param : params) {
                            // A match must not run on into a longer name or value: "shop=7" misses "shop=77".
                            paramValid = false;
                            for (int at = decodedUrl.indexOf(param); at >= 0 && !paramValid; at = decodedUrl.indexOf(param, at + 1)) {
                                int end = at + param.length();
                                // Each side of a hit must be a character that is not a letter or
                                // digit, or the end of the URL. So "shop=7" also misses "myshop=7"
                                // but matches inside "?shop=7&x=1".
                                paramValid = (at == 0 || !Character.isLetterOrDigit(decodedUrl.charAt(at - 1)))
                                        && (end == decodedUrl.length() || !Character.isLetterOrDigit(decodedUrl.charAt(end)));
                            }
                            if (!paramValid) {
                                break;
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (!paramValid) {
                        continue;
                    }
                }
                // The raw JSON text of the first matching configuration is returned; when nothing
                // matches, the result stays null.
                originData = tmpData;
                break;
            }
        }
        return originData;
    }

    /**
     * 获取ats回放开关的state值
     */
    public static boolean getAtsReplaySwitch(Context context) {
        boolean onOff;
        SharedPreferences atsReplaySwitchPreferences = context.getSharedPreferences("com.tmall.wireless_ats_replay_switch_preference", Context.MODE_PRIVATE);
        // The switch reads as on until a value has been stored.
        onOff = atsReplaySwitchPreferences.getBoolean("ats_replay_switch_open", true);
        return onOff;
    }

    /**
     * 设置ats回放开关的state值
     */
    public static void setAtsReplaySwitch(Context context, boolean onOff) {
        SharedPreferences atsReplaySwitchPreferences = context.getSharedPreferences("com.tmall.wireless_ats_replay_switch_preference", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = atsReplaySwitchPreferences.edit();
        editor.putBoolean("ats_replay_switch_open", onOff);
        // apply writes in the background, and later reads see the new value at once.
        editor.apply();
    }

    /**
     * 判断是否属于要fuzz的网络请求
     */
    public static boolean isFuzzed(Context context, String urlString) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.tmall.wireless_disguiser_preference", Context.MODE_PRIVATE); //获得文件中的值
        Set<String> checkedFuzzApis = sharedPreferences.getStringSet("key_disguiser_fuzz_open", null);
        boolean isFuzzed = false;
        if (checkedFuzzApis != null && checkedFuzzApis.size() > 0) {
            for (String api : checkedFuzzApis) {
                // An entry of "/" turns fuzzing on for every URL; other entries match as
                // substrings of the URL.
                if (api.equals("/") || urlString.contains(api)) {
                    isFuzzed = true;
                    break;
                }
            }
        }
        return isFuzzed;
    }

    /**
     * 获取某次fuzz test实例中未证实的某条fuzz策略的序号
     */
    public static int getNextFuzzStep(Context context, String fuzzTestID) {
        SharedPreferences fuzzStepRecordFile = context.getSharedPreferences("com.tmall.wireless_fuzz_step_record_preference", Context.MODE_PRIVATE);
        int nextFuzzStep = fuzzStepRecordFile.getInt(fuzzTestID, 1); //获取此次未证实的fuzz策略的序号,默认为1,即从第一条fuzz策略开始
        return nextFuzzStep;
    }

    /**
     * 记录下次fuzz时面临的未证实的第一条fuzz策略的序号
     */
    public static void setNextFuzzStep(Context context, String fuzzTestID, int step) {
        SharedPreferences fuzzStepRecordFile = context.getSharedPreferences("com.tmall.wireless_fuzz_step_record_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = fuzzStepRecordFile.edit();
        // Each fuzz test id keeps its own step, which getNextFuzzStep reads back.
        editor.putInt(fuzzTestID, step);
        editor.apply();
    }

    /**
     * 从手机本地移除一个fuzz ID
     */
    public static void removeFuzzID(Context context, String fuzzID, String fuzzedApi) {
        SharedPreferences sp = context.getSharedPreferences("com.tmall.wireless_disguiser_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The stored sets are copied before editing, because a set returned by getStringSet must
        // not be changed in place.
        Set<String> fuzzIDSet = new HashSet<>(sp.getStringSet("key_fuzz_configurations_selected_id", new HashSet<String>()));
        fuzzIDSet.remove(fuzzID);
        editor.putStringSet("key_fuzz_configurations_selected_id", fuzzIDSet);

        //从key_disguiser_fuzz_open中删除对应的api
        Set<String> apiSet = new HashSet<>(sp.getStringSet("key_disguiser_fuzz_open", new HashSet<String>()));
        // The api is normalized with fixApi before removal, so passing "child" removes "/child/".
        apiSet.remove(TMDisguiserUtil.fixApi(fuzzedApi));
        editor.putStringSet("key_disguiser_fuzz_open", apiSet);
        editor.apply(); //确定修改

        //从存储fuzz test过程的文件中删除该fuzz ID对应的条目
        SharedPreferences fuzzStepRecordFile = context.getSharedPreferences("com.tmall.wireless_fuzz_step_record_preference", Context.MODE_PRIVATE);
        // The step record lives in its own file, so it needs its own edit and apply.
        fuzzStepRecordFile.edit().remove(fuzzID).apply();
    }

    /**
     * 获取全局Fuzz状态
     */
    public static boolean isGlobalFuzz(Context context) {
        boolean res = false;
        SharedPreferences disguiserSharePreferences = context.getSharedPreferences("com.tmall.wireless_disguiser_preference", Context.MODE_PRIVATE); //获得文件中的值
        // Global fuzzing is off until the flag has been stored.
        res = disguiserSharePreferences.getBoolean("key_global_fuzz", false);
        return res;
    }
}
