/*
 * Text view that always reports itself focused, so a marquee configured on it keeps scrolling
 * without real focus.
 */
package com.brilevan.treasure.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class AlwaysMarqueeTextView extends AppCompatTextView {
    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * TextView runs its marquee only while the view is focused or selected; answering true here
     * keeps it animating even when another view holds focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
