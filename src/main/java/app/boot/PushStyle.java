package app.boot;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import com.taobao.live.pushsdk.model.PushModel;

import java.util.Map;

/**
 * A styled notification view. fetchData runs on a pool thread and may block to load pictures;
 * bindViews is called once without data and once with what fetchData returned.
 */
public interface PushStyle {

    RemoteViews createViews(String packageName);

    void bindViews(PushModel pushModel, RemoteViews views, @Nullable Map<String, Object> data);

    Map<String, Object> fetchData(Context context, PushModel pushModel);
}
