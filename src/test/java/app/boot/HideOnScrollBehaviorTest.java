/*
 * Drives HideOnScrollBehavior by hand through a CoordinatorLayout. A 56-pixel bar carrying the
 * behavior sits beside a 400-pixel content view, and nested scroll calls are made on the parent,
 * which forwards them to the behavior. The test checks that only a purely vertical scroll is
 * accepted, that a forward scroll slides the bar down by its full height, and that a backward
 * scroll brings it back. The main looper is advanced after each scroll so the animations finish.
 */
package app.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HideOnScrollBehaviorTest {

    @Test
    public void hidesOnForwardScrollAndShowsOnBackwardScroll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout parent = new CoordinatorLayout(activity);
        View content = new View(activity);
        View bar = new View(activity);
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 56);
        lp.setBehavior(new HideOnScrollBehavior<View>());
        parent.addView(content, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        parent.addView(bar, lp);
        activity.setContentView(parent);
        // Idling the main looper runs the layout pass, so the bar has a measured height for the
        // behavior to translate by.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(56, bar.getMeasuredHeight());

        // Only a purely vertical nested scroll is taken.
        assertFalse(parent.onStartNestedScroll(content, content,
                ViewCompat.SCROLL_AXIS_VERTICAL | ViewCompat.SCROLL_AXIS_HORIZONTAL));
        // onNestedScrollAccepted follows an accepted start because CoordinatorLayout forwards
        // later scroll calls only to behaviors that accepted the scroll.
        assertTrue(parent.onStartNestedScroll(content, content, ViewCompat.SCROLL_AXIS_VERTICAL));
        parent.onNestedScrollAccepted(content, content, ViewCompat.SCROLL_AXIS_VERTICAL);

        // A dyConsumed of 12 is a forward scroll, and 300 ms of looper time lets the animation end
        // with the translation equal to the 56-pixel height, so the bar is fully hidden.
        parent.onNestedScroll(content, 0, 12, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(56f, bar.getTranslationY(), 0.01f);

        // Even a 5-pixel reverse scroll brings the bar fully back to translation 0.
        parent.onNestedScroll(content, 0, -5, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0f, bar.getTranslationY(), 0.01f);
    }
}
