package app.boot;

import android.graphics.drawable.BitmapDrawable;

/** An image load that succeeded, with the processed image. */
public class SuccPhenixEvent extends PhenixEvent {
    private final BitmapDrawable drawable;

    public SuccPhenixEvent(BitmapDrawable drawable) {
        this.drawable = drawable;
    }

    public BitmapDrawable getDrawable() {
        return drawable;
    }
}
