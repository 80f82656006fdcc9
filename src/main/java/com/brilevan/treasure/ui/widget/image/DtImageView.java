/*
 * ImageView subclass that only chains its constructors to AppCompatImageView with a default style
 * attribute of 0, adding no behaviour of its own.
 */
package com.brilevan.treasure.ui.widget.image;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class DtImageView extends AppCompatImageView {

    public DtImageView(@NonNull Context context) {
        this(context, null);
    }

    public DtImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DtImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
