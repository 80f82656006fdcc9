/*
 * CoordinatorLayout behavior that slides its child down out of view when vertical nested scrolling
 * consumes downward movement, and slides it back when scrolling reverses. onLayoutChild records
 * the child's measured height as the hide distance, onNestedScroll picks the direction from
 * dyConsumed and scrollState, and each slide cancels any running animation before starting a new
 * translationY animation whose end listener clears the stored animator.
 */
package app.boot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.support.design.animation.AnimationUtils;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewPropertyAnimator;

public class HideOnScrollBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    private static final int STATE_HIDDEN = 1;
    private static final int STATE_SHOWN = 2;

    private int childHeight = 0;
    private ViewPropertyAnimator animator;

    /**
     * Starts shown, so the first downward scroll (dyConsumed > 0) hides the child and an upward
     * scroll before that does nothing.
     */
    private int scrollState = STATE_SHOWN;

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // Remeasured on every layout, so a height change takes effect on the next hide; before the
        // first layout it is 0 and hiding moves nothing.
        childHeight = child.getMeasuredHeight();
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Example: a scroll with dyConsumed = 12 while shown calls slideIn; further downward
        // scrolls are skipped because the state is already hidden.
        if (scrollState != STATE_HIDDEN && dyConsumed > 0) {
            slideIn(child);
            return;
        }
        if (scrollState != STATE_SHOWN && dyConsumed < 0) {
            slideOut(child);
        }
    }

    /**
     * 显示
     * @param v
     */
    protected void slideOut(V v) {
        //如果动画正在执行, 停止动画
        if (animator != null) {
            animator.cancel();
            v.clearAnimation();
        }
        scrollState = STATE_SHOWN;
        animateTranslation(v, 0, 225L, AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR);
    }

    /**
     * 隐藏
     * @param v
     */
    protected void slideIn(V v) {
        //如果动画正在执行, 停止动画
        if (animator != null) {
            animator.cancel();
            v.clearAnimation();
        }
        scrollState = STATE_HIDDEN;
        animateTranslation(v, childHeight, 175L, AnimationUtils.FAST_OUT_LINEAR_IN_INTERPOLATOR);
    }

    private void animateTranslation(V v, int translationY, long duration,
                                    TimeInterpolator interpolator) {
        this.animator = v
                .animate()
                .translationY(translationY)
                .setInterpolator(interpolator)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animator = null;
                    }
                });
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
