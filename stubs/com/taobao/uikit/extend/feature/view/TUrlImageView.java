// Stand-in for the UI kit's URL image view: an ImageView that loads setImageUrl's URL through the
// image loader stand-in and shows it on the main thread through the (overridable) setImageDrawable.
package com.taobao.uikit.extend.feature.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.taobao.phenix.intf.Phenix;

import app.boot.IPhenixListener;
import app.boot.PhenixEvent;
import app.boot.SuccPhenixEvent;

public class TUrlImageView extends ImageView {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String imageUrl;

    public TUrlImageView(Context context) {
        super(context);
    }

    public TUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TUrlImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUrl(final String url) {
        imageUrl = url;
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(null);
            return;
        }
        Phenix.instance().load(url)
                .limitSize(this, getWidth(), getHeight())
                .succListener(new IPhenixListener() {
                    @Override
                    public boolean onHappen(PhenixEvent event) {
                        final BitmapDrawable drawable = ((SuccPhenixEvent) event).getDrawable();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A later setImageUrl wins over a slower earlier load.
                                if (TextUtils.equals(url, imageUrl)) {
                                    setImageDrawable(drawable);
                                }
                            }
                        });
                        return false;
                    }
                })
                .fetch();
    }
}
