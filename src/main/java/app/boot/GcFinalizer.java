/*
 * A bare object whose finalizer reports a collection to GcNotifier.
 */
package app.boot;

public class GcFinalizer {

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // gc 开始
        GcNotifier.trigger();
    }
}
