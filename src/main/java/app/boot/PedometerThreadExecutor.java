package app.boot;

import com.alibaba.health.pedometer.core.proxy.ThreadExecutor;
import com.alibaba.health.pedometer.core.proxy.impl.WorkThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The step counter's threads: one for trigger dispatch and API reads, one for sensor events and
 * one for abnormal-count detection. Each runs its tasks in order.
 */
public class PedometerThreadExecutor implements ThreadExecutor {

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new WorkThreadFactory("worker"));
    private final ExecutorService sensor = Executors.newSingleThreadExecutor(new WorkThreadFactory("sensor"));
    private final ExecutorService detector = Executors.newSingleThreadExecutor(new WorkThreadFactory("detector"));

    @Override
    public void execute(Runnable runnable) {
        worker.execute(runnable);
    }

    @Override
    public void post(Runnable runnable) {
        sensor.execute(runnable);
    }

    @Override
    public void executeDetectorOnly(Runnable runnable) {
        detector.execute(runnable);
    }
}
