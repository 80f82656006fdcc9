package app.boot;

import com.taobao.live.pushsdk.R;

/** Small notification filled by the small picture, with the play icon. */
public class SmallPicFullStyle extends PicPushStyle {
    public SmallPicFullStyle() {
        super(R.layout.push_style_small_full, false, false, false);
    }
}
