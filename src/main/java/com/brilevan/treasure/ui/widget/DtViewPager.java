/*
 * ViewPager whose swiping can be switched off at runtime through one flag. While the flag is
 * false, touch interception and handling report nothing consumed, horizontal scroll checks answer
 * no, and setCurrentItem jumps without animation; page changes made from code still work either
 * way.
 */
package com.brilevan.treasure.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * @因动态改变 ViewPager 是否可以滑动的属性，而新建类。
 */
public class DtViewPager extends ViewPager {
    // true if the user can scroll, false otherwise
    private boolean mUserInputEnabled = true;

    public DtViewPager(Context context) {
        super(context);
    }

    public DtViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Short-circuits before ViewPager sees the event when input is disabled; any exception
            // thrown by ViewPager is swallowed and the event treated as not intercepted.
            return isUserInputEnabled() && super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // As with interception, disabled input or an exception from ViewPager both give false,
            // meaning the event is not consumed.
            return isUserInputEnabled() && super.onTouchEvent(ev);
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // With input disabled this answers no scroll in either direction to any caller that asks.
        return isUserInputEnabled() && super.canScrollHorizontally(direction);
    }

    @Override
    public void setCurrentItem(int item) {
        if (isUserInputEnabled()) {
            super.setCurrentItem(item);
        } else {
            // A locked pager changes page without the smooth-scroll animation; an enabled one uses
            // ViewPager's default.
            super.setCurrentItem(item, false);
        }
    }

    /**
     * @return true if the user can scroll, false otherwise
     */
    public boolean isUserInputEnabled() {
        return mUserInputEnabled;
    }

    /**
     * @param enabled true if the user can scroll, false otherwise
     */
    public void setUserInputEnabled(boolean enabled) {
        mUserInputEnabled = enabled;
    }
}
