package app.boot;

import com.taobao.monitor.procedure.IPage;

/**
 * A page that is told the time of each frame drawn while it is traced (see PageFrameCallback).
 */
public interface TracedPage extends IPage {
    void onFrame(long now);
}
