/*
 * An immutable value; fromAnimator copies the animator's five timing values. equals, hashCode and
 * toString all use the interpolator's class, not the instance, so they stay consistent and two
 * separate LinearInterpolator objects count as the same curve.
 */
package app.boot;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;

/**
 * The timing of one animated property: delay, duration, curve and repetition, as taken from an
 * {@link ObjectAnimator}. Two timings are equal when these are, curves compared by their class.
 */
public class MotionTiming {
    private final long delay;
    private final long duration;
    private final TimeInterpolator interpolator;
    private final int repeatCount;
    private final int repeatMode;

    public MotionTiming(long delay, long duration, TimeInterpolator interpolator, int repeatCount, int repeatMode) {
        this.delay = delay;
        this.duration = duration;
        this.interpolator = interpolator;
        this.repeatCount = repeatCount;
        this.repeatMode = repeatMode;
    }

    public static MotionTiming fromAnimator(ObjectAnimator animator) {
        return new MotionTiming(animator.getStartDelay(), animator.getDuration(), animator.getInterpolator(),
                animator.getRepeatCount(), animator.getRepeatMode());
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MotionTiming that = (MotionTiming) o;
        // Classes are compared with ==, so two interpolators of one class match even if they were
        // built with different parameters.
        return delay == that.delay && duration == that.duration && repeatCount == that.repeatCount
                && repeatMode == that.repeatMode && interpolatorClass() == that.interpolatorClass();
    }

    @Override
    public int hashCode() {
        // Folds the long into an int the way Long.hashCode does; a delay of 300 gives 300 because
        // its upper 32 bits are zero.
        int result = (int) (delay ^ (delay >>> 32));
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        // Hashing the class keeps equal timings hashing alike, and a null interpolator contributes
        // 0.
        result = 31 * result + (interpolator == null ? 0 : interpolatorClass().hashCode());
        result = 31 * result + repeatCount;
        return 31 * result + repeatMode;
    }

    /**
     * Null when there is no interpolator, so two null curves compare equal.
     */
    private Class<?> interpolatorClass() {
        return interpolator == null ? null : interpolator.getClass();
    }

    @Override
    public String toString() {
        return "MotionTiming{delay=" + delay + ", duration=" + duration + ", interpolator=" + interpolatorClass()
                + ", repeatCount=" + repeatCount + ", repeatMode=" + repeatMode + "}";
    }
}
