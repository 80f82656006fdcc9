/*
 * Persists trace tasks per command in one private shared-preferences file, keyed by the command's
 * key. saveTask writes the task as JSON, loadTask parses it back into a TraceTask, and removeTask
 * deletes the key.
 */
package app.boot;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.godeye.api.command.CommandStore;
import com.taobao.tao.log.godeye.api.command.TraceTask;

/**
 * 文件存储
 */
public class SharedPrefCommandStore implements CommandStore {
    private final Context context;

    public SharedPrefCommandStore(Context context) {
        this.context = context;
    }

    @Override
    public TraceTask loadTask(TraceCommand command) {
        SharedPreferences preferences = context.getSharedPreferences("godeye_command_config", Context.MODE_PRIVATE);
        // Null when nothing was saved for this key, which makes loadTask return null.
        String configJson = preferences.getString(command.key, null);
        if (configJson != null) {
            try {
                // Invalid JSON is printed and also ends with null rather than an exception.
                return new TraceTask(JSON.parseObject(configJson));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void saveTask(TraceCommand command, TraceTask task) {
        SharedPreferences preferences = context.getSharedPreferences("godeye_command_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            String jsonStr = JSONObject.toJSONString(task);
            editor.putString(command.key, jsonStr);
            // apply writes asynchronously, so a loadTask right after sees the new value in memory
            // even before it is on disk.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeTask(TraceCommand command) {
        SharedPreferences preferences = context.getSharedPreferences("godeye_command_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(command.key);
        editor.apply();
    }
}
