/*
 * A callback for switching between a start joint point and a stop joint point, each paired with an
 * action to run.
 */
package app.boot;

import com.taobao.android.tlog.protocol.model.joint.point.JointPoint;

public interface JointPointListener {
    void onJointPointChange(JointPoint oldPoint, Callback2 oldCc, JointPoint newPoint, Callback2 newCc, boolean taskPoint);

    public static abstract class Callback2 {
        /**
         * Enabled unless a subclass overrides this.
         */
        public boolean isEnabled() {
            return true;
        }

        public abstract void run();
    }
}
