/*
 * Maps animated property names to MotionTiming values read from an animator resource.
 * createFromAttribute resolves a styled attribute to a resource id, createFromResource inflates
 * it, and createFromAnimators adds one timing per ObjectAnimator, keyed by its property name. Any
 * load failure, including a child that is not an ObjectAnimator, makes the factory methods return
 * null.
 */
package app.boot;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AnimatorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StyleableRes;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A motion specification contains a set of {@link MotionTiming} instances associated with a string
 * allowing clients using the motion spec to refer to the property to be animated by the associated
 * {@link android.animation.ObjectAnimator} timing it contains.
 */
public class MotionSpec {
    private final SimpleArrayMap<String, MotionTiming> timings = new SimpleArrayMap<>();

    public MotionSpec() {
    }

    public boolean hasTiming(String propertyName) {
        // A key stored with a null timing counts as absent, so getTiming throws for it.
        return timings.get(propertyName) != null;
    }

    public MotionTiming getTiming(String propertyName) {
        if (!hasTiming(propertyName)) {
            throw new IllegalArgumentException();
        }
        return timings.get(propertyName);
    }

    public void putTiming(String propertyName, @Nullable MotionTiming timing) {
        // A later put for the same property replaces the earlier timing.
        timings.put(propertyName, timing);
    }

    @Nullable
    public static MotionSpec createFromAttribute(
            Context context, TypedArray a, @StyleableRes int index) {
        if (!a.hasValue(index)) {
            return null;
        }

        // An attribute that points at no resource gives id 0 and so returns null.
        int id = a.getResourceId(index, 0);
        if (id != 0) {
            return createFromResource(context, id);
        }

        return null;
    }

    @Nullable
    public static MotionSpec createFromResource(Context context, @AnimatorRes int id) {
        try {
            Object animator = AnimatorInflater.loadAnimator(context, id);
            if (animator instanceof AnimatorSet) {
                // Only the set's direct children are used; a nested AnimatorSet child reaches
                // addAnimator and throws.
                return createFromAnimators(((AnimatorSet) animator).getChildAnimations());
            } else if (animator != null) {
                List<Animator> animators = new ArrayList<>();
                animators.add((Animator) animator);
                return createFromAnimators(animators);
            }
        } catch (Exception e) {
            // The IllegalArgumentException from addAnimator is caught here too, so a bad child
            // gives a warning and null instead of a throw.
            Log.w("MotionSpec", "Can't load animation resource ID #0x" +
                    Integer.toHexString(id), e);
        }

        // Also reached when the inflater returns null.
        return null;
    }

    private static MotionSpec createFromAnimators(List<Animator> animators) {
        MotionSpec motionSpec = new MotionSpec();
        for (int i = 0, size = animators.size(); i < size; i++) {
            addAnimator(motionSpec, animators.get(i));
        }
        return motionSpec;
    }

    private static void addAnimator(MotionSpec motionSpec, Animator animator) {
        if (animator instanceof ObjectAnimator) {
            ObjectAnimator objectAnimator = (ObjectAnimator) animator;
            motionSpec.putTiming(objectAnimator.getPropertyName(), MotionTiming.fromAnimator(objectAnimator));
        } else {
            throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + animator);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MotionSpec that = (MotionSpec) o;
        // Equality depends only on the timings map, not on identity.
        return timings.equals(that.timings);
    }

    @Override
    public int hashCode() {
        return timings.hashCode();
    }

    @Override
    public String toString() {
        // The identity hash in hex tells apart instances with equal timings in logs.
        return "\n" + getClass().getName() + '{'
                + Integer.toHexString(System.identityHashCode(this))
                + " timings: " + timings
                + "}\n";
    }
}
