/*
 * Subclasses fix the layout and three flags. fetchData loads one bitmap, big or small according to
 * bigPic, and stores it under the matching key; bindViews reads that same key back. fetchData
 * returns null when there is no style info, no URL or no bitmap, and bindViews then leaves the
 * picture view as the layout has it.
 */
package app.boot;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.taobao.live.pushsdk.R;
import com.taobao.live.pushsdk.internal.BitmapFetcher;
import com.taobao.live.pushsdk.internal.PushImageOptions;
import com.taobao.live.pushsdk.model.PushBody;
import com.taobao.live.pushsdk.model.PushModel;
import com.taobao.live.pushsdk.model.PushStyleInfo;
import com.taobao.live.pushsdk.util.DensityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Style built from one layout with a title, a description, one picture (the style info's small or
 * big picture) and a play icon; the small styles may also show a button.
 */
abstract class PicPushStyle implements PushStyle {

    /**
     * These keys link what fetchData stores with what bindViews reads.
     */
    static final String KEY_SMALL_PIC = "smallPic";
    static final String KEY_BIG_PIC = "bigPic";

    private final int layoutId;
    private final boolean bigPic;
    private final boolean withText;
    private final boolean withButton;

    PicPushStyle(int layoutId, boolean bigPic, boolean withText, boolean withButton) {
        this.layoutId = layoutId;
        this.bigPic = bigPic;
        this.withText = withText;
        this.withButton = withButton;
    }

    @Override
    public RemoteViews createViews(String packageName) {
        return new RemoteViews(packageName, layoutId);
    }

    @Override
    public void bindViews(PushModel pushModel, RemoteViews views, @Nullable Map<String, Object> data) {
        // A missing model or body leaves the views unbound.
        PushBody body = pushModel == null ? null : pushModel.tlBody;
        if (body == null || views == null) {
            return;
        }
        PushStyleInfo info = body.getStyleInfo();
        if (withText) {
            views.setTextViewText(R.id.push_style_title, body.getTitle());
            views.setTextViewText(R.id.push_style_desc, body.getDesc());
        }
        // The play icon follows the big or the small flag according to bigPic, and missing style
        // info hides it.
        boolean play = info != null && (bigPic ? info.isBigShowPlay() : info.isSmallShowPlay());
        views.setViewVisibility(R.id.push_style_play, play ? View.VISIBLE : View.GONE);
        if (withButton) {
            // The button needs both its flag and non-empty text, and it always uses the
            // small-picture button fields, even for a big-picture style.
            boolean button = info != null && info.isSmallShowBtn() && !TextUtils.isEmpty(info.getSmallBtnText());
            views.setViewVisibility(R.id.push_style_btn, button ? View.VISIBLE : View.GONE);
            if (button) {
                views.setTextViewText(R.id.push_style_btn, info.getSmallBtnText());
            }
        }
        // The first bind, with null data, and anything that is not a Bitmap leave the image view
        // unchanged.
        Object picture = data == null ? null : data.get(bigPic ? KEY_BIG_PIC : KEY_SMALL_PIC);
        if (picture instanceof Bitmap) {
            views.setImageViewBitmap(R.id.push_style_pic, (Bitmap) picture);
        }
    }

    @Override
    public Map<String, Object> fetchData(Context context, PushModel pushModel) {
        // A missing model or a missing body both yield null here.
        PushStyleInfo info = pushModel == null || pushModel.tlBody == null ? null : pushModel.tlBody.getStyleInfo();
        if (info == null) {
            return null;
        }
        String url = bigPic ? info.getBigPic() : info.getSmallPic();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Width and height come from the style info, and a small picture gets 4dp rounded corners
        // converted to pixels, while a big picture gets none.
        PushImageOptions options = new PushImageOptions.Builder()
                .setWidth(bigPic ? info.getBigWidth() : info.getSmallWidth())
                .setHeight(bigPic ? info.getBigHeight() : info.getSmallHeight())
                .setRadius(bigPic ? 0 : DensityUtils.dip2px(context, 4))
                .build();
        // Blocking is allowed here because fetchData runs on a pool thread.
        Bitmap bitmap = BitmapFetcher.fetchBitmap(context, url, options);
        if (bitmap == null) {
            return null;
        }
        // The map holds just the one picture, under the key bindViews will look up.
        Map<String, Object> data = new HashMap<>();
        data.put(bigPic ? KEY_BIG_PIC : KEY_SMALL_PIC, bitmap);
        return data;
    }
}
