/*
 * Base for checkers that turn a 0–100 progress reading into a visibility score. Subclasses supply
 * getProgress, which is polled on the main thread. getScore holds back the final 100 for a while
 * after it is first seen.
 */
package app.boot;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class ProgressVisibilityChecker implements VisibilityChecker {

    private int progress = 0;
    private int viewHash = 0;
    private long fullTime;
    private long startTime;

    @Override
    public int getScore(final View root) {
        // A different root hash resets all state and returns 0, so the first call for a new view
        // posts no progress request.
        final int hashCode = root.hashCode();
        if (hashCode != viewHash) {
            viewHash = hashCode;
            progress = 0;
            startTime = Clock.now();
            fullTime = 0;
            return progress;
        }

        // 主线程请求进度
        if (progress != 100) {
            // The request is asynchronous, so this call returns the progress from an earlier
            // request, not from this one.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        progress = getProgress(root);
                        if (progress == 100) {
                            fullTime = Clock.now();
                        }
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                        progress = 0;
                    }
                }
            });
        }

        final long now = Clock.now();

        if (fullTime != 0) {
            // With d = fullTime - startTime, the factor is (10 - min(10, d)) * 0.15. If d is 4,
            // the factor is 0.9, so full progress is returned once more than 3.6 has passed since
            // fullTime. If d is 10 or more, the factor is 0 and 100 is returned on the next call
            // after fullTime.
            float maxShowTime = (10 - Math.min(10, fullTime - startTime)) * 1.5f / 10.0f;
            if (now - fullTime > (fullTime - startTime) * maxShowTime) {
                return progress;
            }
        }

        // Until then the score is one below progress, for example 99 while 100 is held back, and
        // -1 at progress 0.
        return progress - 1;
    }

    public abstract int getProgress(View root);
}
