package app.boot;

import com.taobao.live.pushsdk.R;

/** Small notification: title, description, small picture, play icon and the style info's button. */
public class SmallPicButtonStyle extends PicPushStyle {
    public SmallPicButtonStyle() {
        super(R.layout.push_style_small, false, true, true);
    }
}
