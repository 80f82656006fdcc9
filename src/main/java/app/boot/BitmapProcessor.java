package app.boot;

import android.graphics.Bitmap;

/** A step the image loader applies to a decoded bitmap before handing it to its listener. */
public interface BitmapProcessor {
    Bitmap process(Bitmap source);
}
