/*
 * Polls a page's view on the schedule handler to track when it becomes visible, running each check
 * through AlgorithmSelector and reporting to a Listener. start posts the first run after 50 ms.
 * Each run checks once and reschedules itself after 75 ms, or immediately when a target view was
 * just found. A found target replaces the tracked view; a result with only a root view reports a
 * fallback and stops; otherwise a progress score is reported.
 */
package app.boot;

import android.view.View;

import com.taobao.monitor.impl.common.MonitorGlobal;

import java.lang.ref.WeakReference;

public class ViewVisibilityPoller implements Runnable, Trackable {

    private final VisibilityAlgorithm algorithm;
    private final String pageName;
    private Listener listener;
    /**
     * Held weakly so polling never keeps the page alive. Once the view is collected, the next
     * check stops the poller.
     */
    private WeakReference<View> viewRef;
    /**
     * volatile because stop may be called from other threads while run executes on the schedule
     * handler.
     */
    private volatile boolean stopped = false;
    private boolean recheck = false;

    public ViewVisibilityPoller(View view, String pageName) {
        algorithm = new AlgorithmSelector();
        this.viewRef = new WeakReference<>(view);
        this.pageName = pageName;
    }

    public interface Listener {
        void onProgress(final float score, long now);

        void onVisibleView(View view);

        void onFallbackView(WeakReference<View> originView);
    }

    public ViewVisibilityPoller setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void start() {
        MonitorGlobal.instance().getScheduleHandler().postDelayed(this, 50);
    }

    @Override
    public void stop() {
        stopped = true;
        MonitorGlobal.instance().getScheduleHandler().removeCallbacks(this);
        MonitorGlobal.instance().getAsyncHandler().post(new Runnable() {
            @Override
            public void run() {
                // The listener becomes null only when the async handler runs this, so a check
                // already under way may still report once.
                listener = null;
            }
        });
    }

    @Override
    public void run() {
        if (stopped) return;
        recheck = false;
        checkOnce();
        // evaluate sets recheck when it switches to a new target view, so the next check runs
        // immediately instead of after 75 ms.
        MonitorGlobal.instance().getScheduleHandler().postDelayed(this, recheck ? 0 : 75);
    }

    private void checkOnce() {
        View pageDecor = viewRef.get();
        if (pageDecor == null) {
            stop();
            return;
        }
        try {
            // Looks up android.R.id.content by name and uses the tracked view itself when no such
            // child exists, which is the case after switching to a target view.
            int id = pageDecor.getResources().getIdentifier("content", "id", "android");
            View contentView = pageDecor.findViewById(id);
            if (contentView == null) contentView = pageDecor;
            int h = contentView.getHeight();
            int w = contentView.getWidth();
            // Skips the check while the content view has no size yet, for example width 0 before
            // layout, and retries on the next schedule.
            if (h * w == 0) {
                return;
            }
            View root = contentView;

            evaluate(root, pageDecor);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void evaluate(View root, View pageDecor) {
        if (listener == null) return;
        final long now = Clock.now();
        AlgorithmResult result = algorithm.select(pageName, root, pageDecor);
        if (result == null) return;

        ViewResult visibleResult = result.getViewResult();
        if (visibleResult != null) {
            View target = visibleResult.getTargetView();
            if (target != null) {
                // 获取到目标view 把引用指向该view 之后的可见判定与该view相关
                viewRef = new WeakReference<>(target);
                listener.onVisibleView(target);
                recheck = true;
            } else if (visibleResult.getRootView() != null) {
                // 没有目标view 结束并回退到根节点
                listener.onFallbackView(new WeakReference<>(visibleResult.getRootView()));
                stop();
            } else {
                // An ended result reports a full score of 1.0 regardless of its stored score.
                float score = visibleResult.isEnded()
                        ? 1.0f : visibleResult.getScore();
                listener.onProgress(score, now);
            }
        }
    }
}
