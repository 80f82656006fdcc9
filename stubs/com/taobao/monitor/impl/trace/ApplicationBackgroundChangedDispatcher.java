// Stand-in for the APM SDK's foreground/background dispatcher: its listener type (phase 0 = foreground).
package com.taobao.monitor.impl.trace;

public class ApplicationBackgroundChangedDispatcher {

    public interface BackgroundChangedListener {
        void onBackgroundChanged(int eventPhase, long time);
    }
}
