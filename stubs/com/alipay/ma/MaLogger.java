// Stand-in for the MA engine's log hook: holds the registered logger.
package com.alipay.ma;

public class MaLogger {

    public interface MaEngineLogger {
        void v(String tag, String msg);

        void d(String tag, String msg);

        void i(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg);

        void e(String tag, String msg, Throwable t);

        boolean isDebuggable();
    }

    private static volatile MaEngineLogger logger;

    public static void registerLogger(MaEngineLogger engineLogger) {
        // The logger is only stored and nothing here ever calls it, while the engine sends its log
        // lines to the registered logger.
        logger = engineLogger;
    }

    public static void unRegisterLogger() {
        logger = null;
    }
}
