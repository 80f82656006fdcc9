package app.boot;

/**
 * Thread counts sized by the number of processors.
 */
public class CpuUtils {

    /**
     * @return the processor count times ratio, rounded, at least 1
     */
    public static int getThreadCount(double ratio) {
        int processors = Runtime.getRuntime().availableProcessors();
        return Math.max(1, (int) Math.round(processors * ratio));
    }
}
