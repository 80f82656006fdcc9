package app.boot;

import java.util.Map;

/** Receives the pictures loaded for a notification, keyed by picture name (null when none). */
public interface ImageLoadCallback {
    void onLoaded(Map<String, Object> bitmapMap);
}
