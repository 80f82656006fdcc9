/*
 * Loads a MotionSpec from the platform fade_in animator and checks that it holds one timing per
 * animated property, matching MotionTiming.fromAnimator on the same animator. It also checks that
 * specs compare by their timings, that resource id 0 yields null, and that a stored null timing is
 * treated like a missing one.
 */
package app.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MotionSpecTest {

    @Test
    public void loadsTheTimingOfEachAnimatedProperty() {
        Context context = RuntimeEnvironment.getApplication();
        MotionSpec spec = MotionSpec.createFromResource(context, android.R.animator.fade_in);

        assertTrue(spec.hasTiming("alpha"));
        assertFalse(spec.hasTiming("scaleX"));
        ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.loadAnimator(context, android.R.animator.fade_in);
        MotionTiming timing = spec.getTiming("alpha");
        assertEquals(MotionTiming.fromAnimator(animator), timing);
        assertEquals(animator.getDuration(), timing.getDuration());
        assertEquals(spec, MotionSpec.createFromResource(context, android.R.animator.fade_in));
        MotionSpec other = new MotionSpec();
        // The duration is one millisecond longer than the loaded one, which is enough to make the
        // specs unequal.
        other.putTiming("alpha", new MotionTiming(0, timing.getDuration() + 1, animator.getInterpolator(), 0, 1));
        assertFalse(spec.equals(other));
        // Resource id 0 loads nothing, and createFromResource answers null instead of throwing.
        assertNull(MotionSpec.createFromResource(context, 0));
    }

    /**
     * getTiming throws IllegalArgumentException for a property without a timing, and a null put
     * under "x" counts the same.
     */
    @Test(expected = IllegalArgumentException.class)
    public void nullTimingCountsAsMissing() {
        MotionSpec spec = new MotionSpec();
        spec.putTiming("x", null);
        spec.getTiming("x");
    }
}
