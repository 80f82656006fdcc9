/*
 * A frame callback that, on the next Choreographer frame, passes the current Clock time to a
 * TracedPage. It runs once per register call, because doFrame does not post itself again. The page
 * is held weakly, so a pending callback does not keep it alive, and a provider that is not a
 * TracedPage makes the callback do nothing.
 */
package app.boot;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Choreographer;

import com.taobao.monitor.procedure.IPage;

import java.lang.ref.WeakReference;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class PageFrameCallback implements Choreographer.FrameCallback {

    private WeakReference<TracedPage> pageRef;

    public PageFrameCallback(IPage provider) {
        if (provider instanceof TracedPage) {
            pageRef = new WeakReference<>(((TracedPage) provider));
        }
    }

    public void register() {
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // frameTimeNanos is ignored; the page receives Clock.now() instead.
        final long cur = Clock.now();
        if (pageRef == null) {
            return;
        }
        TracedPage provider = pageRef.get();
        if (provider != null) {
            provider.onFrame(cur);
        }
    }
}
