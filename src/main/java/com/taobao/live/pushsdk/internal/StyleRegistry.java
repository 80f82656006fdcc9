/*
 * Holds a fixed set of five push styles keyed by name and looks one up for the notifier.
 */
package com.taobao.live.pushsdk.internal;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.boot.BigPicStandardStyle;
import app.boot.MiddlePicStandardStyle;
import app.boot.PushStyle;
import app.boot.SmallPicButtonStyle;
import app.boot.SmallPicFullStyle;
import app.boot.SmallPicStandardStyle;

public class StyleRegistry {
    /**
     * Filled once in the constructor and only read afterwards.
     */
    private final Map<String, PushStyle> styles = new ConcurrentHashMap<>();

    public StyleRegistry() {
        styles.put("small_pic_standard", new SmallPicStandardStyle());
        styles.put("small_pic_button", new SmallPicButtonStyle());
        styles.put("small_pic_full", new SmallPicFullStyle());
        styles.put("middle_pic_standard", new MiddlePicStandardStyle());
        styles.put("big_pic_standard", new BigPicStandardStyle());
    }

    public PushStyle getStyle(String styleName) {
        PushStyle style;
        // The empty check also keeps a null name away from ConcurrentHashMap.get, which throws on
        // null keys.
        if(TextUtils.isEmpty( styleName )) {
            return null;
        }
        // Names must match a registered key exactly, so any other name gets null.
        style = styles.get(styleName);
        if (style == null) {
            return null;
        }
        return style;
    }
}
