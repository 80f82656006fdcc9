package app.boot;

import com.taobao.live.pushsdk.R;

/** Small notification: title, description, small picture and play icon. */
public class SmallPicStandardStyle extends PicPushStyle {
    public SmallPicStandardStyle() {
        super(R.layout.push_style_small, false, true, false);
    }
}
