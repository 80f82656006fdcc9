package app.boot;

import com.taobao.live.pushsdk.R;

/** Expanded notification: title, description and a middle-height big picture with play icon. */
public class MiddlePicStandardStyle extends PicPushStyle {
    public MiddlePicStandardStyle() {
        super(R.layout.push_style_middle, true, true, false);
    }
}
