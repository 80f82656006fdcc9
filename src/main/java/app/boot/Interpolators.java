package app.boot;

import android.animation.TimeInterpolator;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;

/**
 * Shared motion curves: a view entering decelerates (linear out, slow in), a view leaving
 * accelerates (fast out, linear in).
 */
public final class Interpolators {
    public static final TimeInterpolator LINEAR_OUT_SLOW_IN_INTERPOLATOR = new LinearOutSlowInInterpolator();
    public static final TimeInterpolator FAST_OUT_LINEAR_IN_INTERPOLATOR = new FastOutLinearInInterpolator();

    private Interpolators() {
    }
}
