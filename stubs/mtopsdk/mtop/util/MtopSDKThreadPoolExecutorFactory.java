// Stand-in for the network SDK's thread pool holder: keeps the executors the app hands it
// (only the setters the app calls; written by core for TaskScheduleService).
package mtopsdk.mtop.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class MtopSDKThreadPoolExecutorFactory {

    private static volatile ThreadPoolExecutor requestThreadPoolExecutor;
    private static volatile ThreadPoolExecutor defaultThreadPoolExecutor;
    private static volatile ExecutorService[] callbackExecutorServices;

    public static void setRequestThreadPoolExecutor(ThreadPoolExecutor executor) {
        requestThreadPoolExecutor = executor;
    }

    public static void setDefaultThreadPoolExecutor(ThreadPoolExecutor executor) {
        defaultThreadPoolExecutor = executor;
    }

    public static void setCallbackExecutorServices(ExecutorService[] executors) {
        callbackExecutorServices = executors;
    }
}
