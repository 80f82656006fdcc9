package app.boot;

import com.taobao.live.pushsdk.R;

/** Expanded notification: title, description and the big picture with play icon. */
public class BigPicStandardStyle extends PicPushStyle {
    public BigPicStandardStyle() {
        super(R.layout.push_style_big, true, true, false);
    }
}
