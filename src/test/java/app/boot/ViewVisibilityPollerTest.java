/*
 * Drives ViewVisibilityPoller over an activity's decor view and records what its listener reports:
 * progress scores, the view taken as the page, and any fallback view. setUp turns on the canvas
 * algorithm in ApmConfig, gives MonitorGlobal the application context and builds the poller. The
 * listener stops the poller once a score reaches 1, so later ticks must add no scores. tickUntil
 * repeats tick() up to 40 times until the given score appears. The last test calls
 * AlgorithmSelector directly rather than going through the poller.
 */
package app.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taobao.monitor.impl.common.ApmConfig;
import com.taobao.monitor.impl.common.MonitorGlobal;
import com.taobao.monitor.impl.common.PageVisibleAlgorithm;
import com.taobao.monitor.procedure.ApmViewTags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ViewVisibilityPollerTest {

    private Activity activity;
    /**
     * Copy-on-write lists let the test thread read what the listener callbacks add without any
     * locking.
     */
    private final List<Float> scores = new CopyOnWriteArrayList<>();
    private final List<View> targets = new CopyOnWriteArrayList<>();
    private final List<View> fallbacks = new CopyOnWriteArrayList<>();
    private ViewVisibilityPoller poller;

    @Before
    public void setUp() {
        AppContext.getInstance().attach(RuntimeEnvironment.getApplication());
        MonitorGlobal.instance().setContext(RuntimeEnvironment.getApplication());
        ApmConfig.needCanvasAlgorithm = true;
        ApmConfig.defaultAlgorithm = PageVisibleAlgorithm.CANVAS;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        poller = new ViewVisibilityPoller(activity.getWindow().getDecorView(), "home").setListener(new ViewVisibilityPoller.Listener() {
            @Override
            public void onProgress(float score, long now) {
                scores.add(score);
                if (score >= 1f) {
                    poller.stop();
                }
            }

            @Override
            public void onVisibleView(View view) {
                targets.add(view);
            }

            @Override
            public void onFallbackView(WeakReference<View> originView) {
                fallbacks.add(originView.get());
            }
        });
    }

    @Test
    public void findsThePageVisibleOnceItsContentIsLaidOutAndStops() throws Exception {
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        poller.start();
        // An empty content frame reports a score of 0 first. Adding a text view that fills the
        // content then brings the score to 1.
        tickUntil(0f);

        content.addView(text("hello"));
        tickUntil(1f);

        // Once the score reaches 1 the listener has stopped the poller, so two more ticks must
        // leave the count unchanged.
        int seen = scores.size();
        tick();
        tick();
        assertEquals(seen, scores.size());
    }

    @Test
    public void webPageIsVisibleWhenItsProgressReachesFull() throws Exception {
        LoadingWebView web = new LoadingWebView(activity);
        activity.setContentView(web);
        web.loadUrl("http://localhost/page");
        // Progress below 100 keeps the score at 0. Raising it to 100 lets the next checks reach 1.
        web.progress = 60;
        poller.start();
        tickUntil(0f);

        web.progress = 100;
        tickUntil(1f);
    }

    @Test
    public void nestedPageRootBecomesTheViewChecked() throws Exception {
        FrameLayout content = new FrameLayout(activity);
        FrameLayout inner = new FrameLayout(activity);
        // The view tagged as the page root inside the content frame is the single view reported as
        // visible, not the content frame itself.
        inner.setTag(ApmViewTags.APM_PAGE_ROOT_VIEW, Boolean.TRUE);
        inner.addView(text("inner page"));
        content.addView(inner);
        activity.setContentView(content);
        poller.start();

        tickUntil(1f);
        assertEquals(Collections.singletonList(inner), targets);
    }

    @Test
    public void pageWithAnInputFallsBackToItsRootAndStops() throws Exception {
        activity.setContentView(new EditText(activity));
        poller.start();
        // An input field makes the poller report the content root as a fallback and no score. The
        // loop ends at the first fallback, after at most 40 ticks.
        for (int i = 0; i < 40 && fallbacks.isEmpty(); i++) {
            tick();
        }

        assertEquals(Collections.singletonList(activity.findViewById(android.R.id.content)), fallbacks);
        // A further tick must not report a second fallback, which shows the poller has stopped,
        // and no score is ever reported.
        tick();
        assertEquals(1, fallbacks.size());
        assertTrue(scores.isEmpty());
    }

    @Test
    public void specificViewAreaLeavesOutInvalidViewsForListedPages() {
        FrameLayout content = new FrameLayout(activity);
        content.addView(text("full"));
        TextView banner = text("banner");
        // The 235 px banner is tagged invalid_view. For a page listed in specific_view_area_pages
        // the expected score is about 0.5 and not ended, while an unlisted page gets 1 and ended
        // from the canvas algorithm.
        banner.setTag(ApmViewTags.APM_VIEW_TOKEN, "invalid_view");
        content.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 235));
        activity.setContentView(content);
        // Layout has to run before selecting, so that the views measured by the algorithms have
        // sizes.
        shadowOf(Looper.getMainLooper()).idle();
        ApmConfig.needSpecificViewAreaAlgorithm = true;
        // The page list is a comma-separated string in the apm preferences. cart is on it and
        // other is not.
        activity.getSharedPreferences("apm", Context.MODE_PRIVATE).edit().putString("specific_view_area_pages", "home,cart").apply();
        View decor = activity.getWindow().getDecorView();
        View root = activity.findViewById(android.R.id.content);

        ViewResult listed = new AlgorithmSelector().select("cart", root, decor).getViewResult();
        ViewResult canvas = new AlgorithmSelector().select("other", root, decor).getViewResult();

        assertEquals(0.5f, listed.getScore(), 0.01f);
        assertFalse(listed.isEnded());
        assertEquals(1f, canvas.getScore(), 0.01f);
        assertTrue(canvas.isEnded());
    }

    private TextView text(String value) {
        TextView text = new TextView(activity);
        text.setText(value);
        // Match-parent in both directions, so a single text view covers the whole content area.
        text.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return text;
    }

    /** A web view that takes its parent's size and the load progress the test sets, as no web engine runs here. */
    static class LoadingWebView extends WebView {
        /**
         * volatile, so that a progress value set on the test thread is seen by getProgress on
         * whichever thread the check runs.
         */
        volatile int progress;

        LoadingWebView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
        }

        @Override
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Sets the four bounds fields by reflection and returns true, so that getWidth and
            // getHeight reflect the layout the parent gave.
            ReflectionHelpers.setField(this, "mLeft", left);
            ReflectionHelpers.setField(this, "mTop", top);
            ReflectionHelpers.setField(this, "mRight", right);
            ReflectionHelpers.setField(this, "mBottom", bottom);
            return true;
        }

        @Override
        public int getProgress() {
            return progress;
        }
    }

    private void tickUntil(float score) throws InterruptedException {
        // 40 ticks of 80 ms cover 3.2 s of looper time before the assertion fails and prints the
        // scores seen.
        for (int i = 0; i < 40 && !scores.contains(score); i++) {
            tick();
        }
        assertTrue("scores " + scores, scores.contains(score));
    }

    /** Lays out the page, moves the clock past the next check and waits for the check to run. */
    private void tick() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        CountDownLatch done = new CountDownLatch(1);
        MonitorGlobal.instance().getScheduleHandler().post(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }
}
