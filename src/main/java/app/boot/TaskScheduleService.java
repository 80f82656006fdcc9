/*
 * Builds, caches and hands out one thread pool per ScheduleType, plus a lazily created
 * delayed-task executor and a single background Handler thread. The constructor creates an
 * ExecutorConfig for each pool type, overlays any values from the remote
 * "dt_scheduler_config"/"scheduler" JSON, and then resolves each pushed value into an effective
 * size, keep-alive, queue and reject handler. getExecutor builds a pool from its resolved config
 * on the first request for that type and returns the cached pool afterwards. onCreate then, unless
 * switched off remotely, installs some of these pools as the MTOP SDK's request, default and
 * callback executors and as AsyncTask's default executor.
 */
package app.boot;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.ali.user.mobile.coordinator.Coordinator;
import com.brilevan.treasure.base.service.basic.ScheduleType;
import com.brilevan.treasure.base.service.basic.TaskScheduler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mtopsdk.mtop.util.MtopSDKThreadPoolExecutorFactory;

import org.json.JSONObject;

/**
 * 线程调度服务，按 {@link ScheduleType} 分层管理线程池，
 * 并可按配置替换 MTOP SDK 与 {@link android.os.AsyncTask} 的默认线程池。
 */
public class TaskScheduleService implements TaskScheduler {
    /** 延迟任务线程池 */
    private volatile ScheduledExecutor scheduledExecutor;
    /** 后台 Handler，用于延迟投递任务 */
    private volatile Handler handler;

    /** MTOP 线程池配置 */
    private volatile ExecutorConfig mtopConfig;
    /** MTOP 内部请求线程池配置 */
    private volatile ExecutorConfig mtopInternalConfig;
    /** MTOP 回调线程池配置 */
    private volatile ExecutorConfig mtopCallbackConfig;
    /** IO 线程池配置 */
    private volatile ExecutorConfig ioConfig;
    /** 普通线程池配置 */
    private volatile ExecutorConfig normalConfig;
    /** 紧急线程池配置 */
    private volatile ExecutorConfig urgentConfig;
    /** 紧急展示线程池配置 */
    private volatile ExecutorConfig urgentDisplayConfig;
    /** 首页紧急线程池配置 */
    private volatile ExecutorConfig urgentHomeConfig;
    /** 广告线程池配置 */
    private volatile ExecutorConfig adConfig;
    /** 广告网络线程池配置 */
    private volatile ExecutorConfig adNetworkConfig;

    /** 创建 Handler 时使用的锁 */
    private final Object lock = new Object();
    /** 已创建的线程池 */
    private final Map<ScheduleType, TaskExecutor> executorMap = new ConcurrentHashMap<ScheduleType, TaskExecutor>();
    /** CPU核数 */
    private volatile int cpuCores;

    /**
     * 初始化实例，初始化核数和默认线程池配置
     */
    public TaskScheduleService() {
        // If the CPU count lookup throws, the error is logged and cpuCores keeps its initial 0,
        // which the check below turns into 2.
        try {
            this.cpuCores = DeviceInfo.getCpuCount();
        } catch (Throwable t) {
            AppLog.logError("TaskScheduleService", "in constructor", t);
        }

        if (this.cpuCores <= 0) { // 核数异常，按双核处理
            AppLog.logInfo("TaskScheduleService", "revise to dual core, cpuCoresNumber: " + this.cpuCores);
            // cpuCores must be positive before initThreadPools runs, because the IO, URGENT,
            // NORMAL and AD defaults and the SCHEDULED pool size are derived from it. On this
            // 2-core fallback, for example, the IO pool gets core 2 and max 3.
            this.cpuCores = 2;
        }
        // 初始化线程池配置
        initThreadPools();
    }

    /**
     * Only the pool replacement happens here. The configs were already resolved in the
     * constructor, so the pools installed into MTOP and AsyncTask carry the remote values read at
     * construction time.
     */
    @Override
    public void onCreate(Context application) {
        // 按配置替换 MTOP SDK 与 AsyncTask 的默认线程池
        replaceThreadPools();
    }

    @Override
    public void post(ScheduleType type, Runnable runnable) {
        // Delegates with an empty task name; postNamed decides how failures are handled.
        postNamed(type, "", runnable);
    }

    @Override
    public void postNamed(ScheduleType type, String name, Runnable runnable) {
        // Any failure is logged and swallowed, so the caller gets no signal that the runnable was
        // dropped. That includes the IllegalStateException getExecutor throws for a type without a
        // pool, and anything executeNamed throws.
        try {
            getExecutor(type).executeNamed(name, runnable);
        } catch (Throwable t) {
            AppLog.logError("TaskScheduleService", "TaskScheduleService execute failed: ", t);
        }
    }

    @Override
    public void postDelayedNamed(Runnable task, String name, long delayMillis) {
        // Double-checked creation: the unlocked read is cheap once the handler exists, and the
        // second check under lock keeps two racing callers from starting two HandlerThreads.
        // Because handler is volatile, other threads see the Handler only once it is fully built.
        if (handler == null) {
            synchronized (lock) {
                if (handler == null) {
                    // All delayed tasks share this one background-priority thread, so they run one
                    // at a time, ordered by due time, unlike the pooled post methods.
                    HandlerThread thread = new HandlerThread("base.bg", Process.THREAD_PRIORITY_BACKGROUND);
                    // The thread is started before getLooper is called, because getLooper waits
                    // for a started thread to prepare its Looper.
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }
        // Handler measures the delay on the uptime clock, so time the device spends in deep sleep
        // does not count toward delayMillis.
        handler.postDelayed(task, delayMillis);
    }

    @Override
    public ScheduledFuture<?> scheduleWithDelay(Runnable task, long delay, TimeUnit unit) {
        // Delegates with an empty name to the shared SCHEDULED executor, which is created on first
        // use.
        return scheduleNamed("", task, delay, unit);
    }

    public ScheduledFuture<?> scheduleNamed(String name, Runnable task, long delay, TimeUnit unit) {
        // Every named scheduled task goes to the same single ScheduledExecutor instance, whatever
        // its name.
        return getScheduledExecutor().scheduleNamed(name, task, delay, unit);
    }

    /**
     * Uses the same double-checked pattern as the handler, but locks on this rather than on lock.
     * The volatile field makes sure the published executor is seen fully built.
     */
    private ScheduledExecutor getScheduledExecutor() {
        if (scheduledExecutor == null) {
            synchronized (this) {
                if (scheduledExecutor == null) {
                    NamedThreadFactory mThreadFactory = new NamedThreadFactory(ScheduleType.SCHEDULED, "SCHEDULED_", 1);
                    ExecutorRejectHandler rejectHandler = new ExecutorRejectHandler();
                    // The core size is cpuCores capped at 8: 4 cores give 4 threads, and 12 cores
                    // give 8.
                    int coreSize = (cpuCores <= 8) ? cpuCores : 8;
                    scheduledExecutor = new ScheduledExecutor(ScheduleType.SCHEDULED, coreSize, mThreadFactory, rejectHandler);
                }
            }
        }
        return scheduledExecutor;
    }

    /**
     * 初始化各线程池的配置：先创建配置，再合并远程配置，最后补齐默认值。
     */
    private void initThreadPools() {
        // 创建默认配置
        mtopConfig = new ExecutorConfig(ScheduleType.MTOP, 1, "MTOP_INVOKE_");
        mtopInternalConfig = new ExecutorConfig(ScheduleType.MTOP_INTERNAL, 1, "MTOP_INTERNAL_INVOKE_");
        mtopCallbackConfig = new ExecutorConfig(ScheduleType.MTOP_CALLBACK, 1, "MTOP_CALLBACK_INVOKE_");

        ioConfig = new ExecutorConfig(ScheduleType.IO, 1, "IO_THREAD_");
        normalConfig = new ExecutorConfig(ScheduleType.NORMAL, 1, "NORMAL_");
        urgentDisplayConfig = new ExecutorConfig(ScheduleType.URGENT_DISPLAY, 10, "URGENT_DISP_");
        // URGENT_DISPLAY is the only config whose allowCoreTimeout is set before the remote load.
        // The apply step later forces false again when no allowCoreTimeout value is pushed.
        urgentDisplayConfig.allowCoreTimeout = false;
        urgentHomeConfig = new ExecutorConfig(ScheduleType.URGENT_HOME_PAGE, 8, "URGENT_HOME_");
        urgentConfig = new ExecutorConfig(ScheduleType.URGENT, 8, "URGENT_");
        adConfig = new ExecutorConfig(ScheduleType.AD, 1, "AD_THREAD_");
        adNetworkConfig = new ExecutorConfig(ScheduleType.AD_NETWORK, 1, "AD_NETWORK");

        // Errors from loadPoolConfigs, such as malformed JSON, are caught here so that bad remote
        // data does not abort construction. The apply calls below still run, using whatever pushed
        // values were set before the error.
        try {
            // 加载远程配置
            loadPoolConfigs();
        } catch (Throwable e) {
            AppLog.logError("TaskScheduleService", "initializeThreadPools", e);
        }
        // These steps must follow the remote load. They turn each pushed* value into the effective
        // setting, and a negative pushed* value means the built-in default is used.
        applyMtopDefaults(mtopConfig);
        applyMtopInternalDefaults(mtopInternalConfig);
        applyMtopCallbackDefaults(mtopCallbackConfig);
        
        applyIoDefaults(ioConfig);
        applyUrgentDefaults(urgentConfig);
        applyNormalDefaults(normalConfig);
        applyUrgentDisplayDefaults(urgentDisplayConfig);
        applyUrgentHomeDefaults(urgentHomeConfig);
        
        applyAdDefaults(adConfig);
        applyAdNetworkDefaults(adNetworkConfig);
    }

    /**
     * Returns without touching any config when there is no application yet or the remote string is
     * empty, which leaves every pool on the built-in defaults. Each JSON key names one pool. For
     * example, {"io":{"coreSize":6,"queueSize":0}} changes only the IO config, giving it coreSize
     * 6 and a SynchronousQueue.
     */
    private void loadPoolConfigs() throws Exception {
        if (AppContext.getInstance().getApplication() == null) {
            AppLog.logWarn("TaskScheduleService", "initializePoolCfgs: application is NULL");
            return;
        }

        String data = ConfigCenter2.getInstance().getString("dt_scheduler_config", "scheduler", "");
        if (TextUtils.isEmpty(data)) {
            return;
        }
        
        // The JSONObject constructor throws JSONException on text that is not a JSON object. The
        // exception propagates to initThreadPools, so in that case no pool gets remote values.
        JSONObject jsonObject = new JSONObject(data);
        
        // Keys are case-sensitive and do not always match the ScheduleType name, e.g. "mTop" for
        // MTOP and "urgentHomePage" for URGENT_HOME_PAGE.
        loadPoolConfig(mtopConfig, jsonObject, "mTop");
        loadPoolConfig(mtopInternalConfig, jsonObject, "mTopInternal");
        loadPoolConfig(mtopCallbackConfig, jsonObject, "mTopCallback");

        loadPoolConfig(ioConfig, jsonObject, "io");
        loadPoolConfig(urgentConfig, jsonObject, "urgent");
        loadPoolConfig(normalConfig, jsonObject, "normal");
        loadPoolConfig(urgentDisplayConfig, jsonObject, "urgentDisplay");
        loadPoolConfig(urgentHomeConfig, jsonObject, "urgentHomePage");
        
        loadPoolConfig(adConfig, jsonObject, "ad");
        loadPoolConfig(adNetworkConfig, jsonObject, "adNetwork");
    }

    /**
     * A missing key for the pool leaves its config untouched. When the key is present, each int
     * field falls back to its current value if absent or unreadable. Each list field, by contrast,
     * is replaced outright and becomes null when its own key is absent.
     */
    private void loadPoolConfig(ExecutorConfig config, JSONObject json, String name){
        if(config == null || json == null || TextUtils.isEmpty(name) || !json.has(name)){
            return;
        }
        // If the pool's value is not a JSON object, getJSONObject throws before any field changes.
        // getIntOrDefault and getStringList catch their own errors, so one malformed value does
        // not stop the later fields from loading.
        try {
            JSONObject subJson = json.getJSONObject(name) ;
            config.pushedCoreSize = getIntOrDefault(subJson,"coreSize",config.pushedCoreSize) ; 
            config.pushedMaxSize = getIntOrDefault(subJson,"maxSize",config.pushedMaxSize);
            // priority is written directly rather than into a pushed field. The apply methods only
            // use it when it lies between 1 and 10.
            config.priority = getIntOrDefault(subJson,"priority",config.priority);
            config.pushedWorkQueue = getIntOrDefault(subJson,"queueSize",config.pushedWorkQueue);
            config.pushedKeepAlive = getIntOrDefault(subJson,"keepAlive",config.pushedKeepAlive);
            config.pushedAllowCoreTimeout = getIntOrDefault(subJson,"allowCoreTimeout",config.pushedAllowCoreTimeout);
            config.pushedRejectHandler = getIntOrDefault(subJson,"rejectHandler",config.pushedRejectHandler);
            config.pushedDowngradeRejectHandler = getIntOrDefault(subJson,"downgradeRejectHandler",config.pushedDowngradeRejectHandler);
            
            config.pushedRejectBlackList = getStringList(subJson,"rejectBlackList");
            config.pushedDowngradeBlackList = getStringList(subJson,"downgradeBlackList");
            config.pushedDropBlackList = getStringList(subJson,"dropBlackList");
            config.pushedCustomBlackList = getStringList(subJson,"concurrencyLimitList");
        } catch (Throwable e) {
            AppLog.logError("TaskScheduleService", "setValueFromJson: "+name, e);
        }
    }

    /**
     * Returns the default for a null object, an empty name or a missing key. getInt also coerces
     * numeric strings and fractional numbers, so "6" and 6.9 both give 6; any other value is
     * logged and the default is returned.
     */
    private int getIntOrDefault(JSONObject json , String name , int defaultIntVal){
        if(json == null || TextUtils.isEmpty(name) || !json.has(name)){
            return defaultIntVal;
        }
        try {
            return json.getInt(name) ;
        } catch (Throwable e) {
            AppLog.logError("TaskScheduleService", "setValueFromJson: "+name, e);
        }

        return defaultIntVal;
    }

    /**
     * Splits on commas without trimming, and String.split drops trailing empty pieces: "a, b,"
     * yields "a" and " b". An empty string or a missing key yields null. The result comes from
     * Arrays.asList, so its size is fixed.
     */
    private List<String> getStringList(JSONObject json , String name){
        List<String> result = null ;
        if(json == null || TextUtils.isEmpty(name) || !json.has(name)){
            return result ;
        }
        try {
            String value = json.getString(name) ;
            if(!TextUtils.isEmpty(value)) {
                result = Arrays.asList(value.split(","));
            }
        } catch (Throwable e) {}
        return result ;
    }

    /**
     * The first read is lock-free on the ConcurrentHashMap. On a miss, the second read inside
     * synchronized(executorMap) makes sure only one pool is built per type even when threads race.
     */
    public TaskExecutor getExecutor(ScheduleType type) {
        // check first
        TaskExecutor executor = executorMap.get(type);
        if (executor != null) {
            return executor;
        }

        // acquire
        synchronized (executorMap) {
            // check again
            executor = executorMap.get(type);
            if (executor != null) {
                return executor;
            }

            // acquire executor with specified pool type
            AppLog.logInfo("TaskScheduleService", "acquireExecutor: " + type);

            // Each pool is built from its config as it stands at this moment, so the values
            // resolved in the constructor apply. The config's queue and reject handler objects go
            // into this pool.
            switch (type) {
            case MTOP:
                executor = createExecutor(ScheduleType.MTOP, this.mtopConfig);
                break;
                
            case MTOP_INTERNAL:
                executor = createExecutor(ScheduleType.MTOP_INTERNAL, this.mtopInternalConfig);
                break;

            case MTOP_CALLBACK:
                executor = createExecutor(ScheduleType.MTOP_INTERNAL, this.mtopCallbackConfig);
                break;

            case IO:
                executor = createExecutor(ScheduleType.IO, this.ioConfig);
                break;

            case NORMAL:
                executor = createExecutor(ScheduleType.NORMAL, this.normalConfig);
                break;

            case URGENT:
                executor = createExecutor(ScheduleType.URGENT, this.urgentConfig);
                break;

            case URGENT_DISPLAY:
                executor = createExecutor(ScheduleType.URGENT_DISPLAY, this.urgentDisplayConfig);
                break;

            case URGENT_HOME_PAGE:
                executor = createExecutor(ScheduleType.URGENT_HOME_PAGE, this.urgentHomeConfig);
                break;

            case AD:
                executor = createExecutor(ScheduleType.AD, this.adConfig);
                break;

            case AD_NETWORK:
                executor = createExecutor(ScheduleType.AD_NETWORK, this.adNetworkConfig);
                break;

            default:
                break;
            }

            // A type with no case here, such as SCHEDULED, throws without being cached, so every
            // later request for it throws again.
            if (executor == null) {
                throw new IllegalStateException("create executor of type: " + type + " failed!");
            }

            // put it into specified cache
            executorMap.put(type, executor);
            return executor;
        }
    }

    /**
     * The built-in MTOP pool has 8 core threads, a max of 32, keep-alive 5 and a queue of 128.
     * Under standard ThreadPoolExecutor rules, threads 9 to 32 start only once 128 tasks are
     * already waiting. A pushed queueSize of 0 gives a SynchronousQueue instead, so every task
     * that finds no free thread needs a new thread, up to maxSize.
     */
    private void applyMtopDefaults(ExecutorConfig config) {
        if (config.pushedCoreSize < 0) {
            config.coreSize = 8;
        } else {
            config.coreSize = config.pushedCoreSize;
        }
        if (config.pushedMaxSize < 0) {
            config.maxSize = 32;
        } else {
            config.maxSize = config.pushedMaxSize;
        }
        // A priority outside 1 to 10, including 0, leaves the thread factory unchanged.
        if (config.priority > 0 && config.priority <= 10 && config.threadFactory instanceof NamedThreadFactory) {
            ((NamedThreadFactory)config.threadFactory).setPriority(config.priority);
        }
        // With a negative pushed value, core threads do not time out. With a non-negative value,
        // this method leaves allowCoreTimeout as the config already holds it.
        if (config.pushedAllowCoreTimeout < 0) {
            config.allowCoreTimeout = false ;
        }
        if (config.pushedKeepAlive < 0) {
            config.keepAlive = 5;
        } else {
            config.keepAlive = config.pushedKeepAlive;
        }
        if (config.pushedWorkQueue < 0) {
            config.workQueue = new LinkedBlockingQueue<Runnable>(128);
        } else {
            config.workQueue = config.pushedWorkQueue == 0 ? new SynchronousQueue<Runnable>() : new LinkedBlockingQueue<Runnable>(config.pushedWorkQueue);
        }

        // The DowngradeRejectHandler is sized with the resolved maxSize and is installed only when
        // no downgradeRejectHandler value was pushed. Otherwise rejectHandler keeps the value the
        // config already held.
        if (config.pushedDowngradeRejectHandler < 0) {
            config.rejectHandler = new DowngradeRejectHandler(ScheduleType.MTOP, config.maxSize);
        }
    }

    /**
     * MTOP_INTERNAL matches MTOP except for a max of 12 and keep-alive 60. With the default
     * 128-slot queue, threads 9 to 12 start only after 128 tasks are waiting. replaceThreadPools
     * installs this pool as the MTOP SDK request executor.
     */
    private void applyMtopInternalDefaults(ExecutorConfig config) {
        if (config.pushedCoreSize < 0) {
            config.coreSize = 8;
        } else {
            config.coreSize = config.pushedCoreSize;
        }
        if (config.pushedMaxSize < 0) {
            config.maxSize = 12;
        } else {
            config.maxSize = config.pushedMaxSize;
        }
        if (config.priority > 0 && config.priority <= 10 && config.threadFactory instanceof NamedThreadFactory) {
            ((NamedThreadFactory)config.threadFactory).setPriority(config.priority);
        }
        if (config.pushedAllowCoreTimeout < 0) {
            config.allowCoreTimeout = false ;
        }
        if (config.pushedKeepAlive < 0) {
            config.keepAlive = 60 ;
        }else{
            config.keepAlive = config.pushedKeepAlive ;
        }
        if (config.pushedWorkQueue < 0) {
            config.workQueue = new LinkedBlockingQueue<Runnable>(128);
        } else {
            config.workQueue = config.pushedWorkQueue == 0 ? new SynchronousQueue<Runnable>() : new LinkedBlockingQueue<Runnable>(config.pushedWorkQueue);
        }

        if (config.pushedDowngradeRejectHandler < 0) {
            config.rejectHandler = new DowngradeRejectHandler(ScheduleType.MTOP_INTERNAL, config.maxSize);
        }
    }

    /**
     * MTOP_CALLBACK defaults to a fixed 2-thread pool with an unbounded queue, so by default tasks
     * wait rather than being rejected. A DowngradeRejectHandler is installed only when a queueSize
     * is pushed and the pushed rejectHandler is above 0. This pool fills both MTOP callback slots.
     */
    private void applyMtopCallbackDefaults(ExecutorConfig config) {
        if (config.pushedCoreSize < 0) {
            config.coreSize = 2;
        } else {
            config.coreSize = config.pushedCoreSize;
        }
        if (config.pushedMaxSize < 0) {
            config.maxSize = 2 ;
        } else {
            config.maxSize = config.pushedMaxSize;
        }
        if (config.priority > 0 && config.priority <= 10 && config.threadFactory instanceof NamedThreadFactory) {
            ((NamedThreadFactory)config.threadFactory).setPriority(config.priority);
        }
        if (config.pushedAllowCoreTimeout < 0) {
            config.allowCoreTimeout = false ;
        }
        if (config.pushedKeepAlive < 0) {
            config.keepAlive = 20 ;
        }else{
            config.keepAlive = config.pushedKeepAlive ;
        }
        if (config.pushedWorkQueue < 0) {
            config.workQueue = new LinkedBlockingQueue<Runnable>();
        }else{
            config.workQueue = config.pushedWorkQueue == 0 ? new SynchronousQueue<Runnable>() : new LinkedBlockingQueue<Runnable>(config.pushedWorkQueue);
            if (config.pushedRejectHandler > 0) {
                config.rejectHandler = new DowngradeRejectHandler(ScheduleType.MTOP_CALLBACK, config.maxSize);
            }
        }
    }

    /**
     * Without pushed sizes, core equals cpuCores. Max is cpuCores+1 up to 2 cores, otherwise
     * cpuCores*2, and never below core: 2 cores give 2/3, 6 cores give 6/12.
     */
    private void applyIoDefaults(ExecutorConfig config) {
        if (config.pushedCoreSize < 0) {
            if (cpuCores <= 2) {
                config.coreSize = cpuCores;
            } else {
                config.coreSize = cpuCores;
            }
        } else {
            config.coreSize = config.pushedCoreSize;
        }
        if (config.pushedMaxSize < 0) {
            // 最大线程数：不超过双核时为核数+1，否则为核数*2
            if (cpuCores <= 2) {
                config.maxSize = Math.max(config.coreSize, cpuCores + 1);
            } else {
                config.maxSize = Math.max(config.coreSize, cpuCores << 1);
            }
        } else {
            config.maxSize = config.pushedMaxSize;
        }
        if (config.priority > 0 && config.priority <= 10 && config.threadFactory instanceof NamedThreadFactory) {
            ((NamedThreadFactory)config.threadFactory).setPriority(config.priority);
        }
        if (config.pushedAllowCoreTimeout < 0) {
            config.allowCoreTimeout = false ;
        }
        if (config.pushedKeepAlive < 0) {
            config.keepAlive = 45 ;
        }else{
            config.keepAlive = config.pushedKeepAlive ;
        }
        // With the unbounded default queue, a standard ThreadPoolExecutor stays at coreSize
        // threads, or one thread when coreSize is 0. The maxSize computed above therefore only
        // matters once a bounded queueSize is pushed.
        if (config.pushedWorkQueue < 0) {
            config.workQueue = new LinkedBlockingQueue<Runnable>();
        }else{
            config.workQueue = config.pushedWorkQueue == 0 ? new SynchronousQueue<Runnable>() : new LinkedBlockingQueue<Runnable>(config.pushedWorkQueue); 
            if (config.pushedRejectHandler > 0) {
                config.rejectHandler = new DowngradeRejectHandler(ScheduleType.IO, config.maxSize);
            }
        }
    }

    /**
     * The default URGENT pool uses cpuCores core threads, a max of 16 and a queue of 64. On 4
     * cores with long tasks, a burst of 100 runs 4, queues 64, and starts 12 more threads for the
     * next 12. The remaining 20 go to the reject handler.
     */
    private void applyUrgentDefaults(ExecutorConfig config) {
        if (config.pushedCoreSize < 0) {
            config.coreSize = cpuCores;
        } else {
            config.coreSize = config.pushedCoreSize;
        }

        if (config.pushedMaxSize < 0) {
            config.maxSize = 16;
        } else {
            config.maxSize = config.pushedMaxSize;
        }
        if (config.priority > 0 && config.priority <= 10 && config.threadFactory instanceof NamedThreadFactory) {
            ((NamedThreadFactory)config.threadFactory).setPriority(config.priority);
        }
        if (config.pushedAllowCoreTimeout < 0) {
            config.allowCoreTimeout = false ;
        }
        if (config.pushedKeepAlive < 0) {
            config.keepAlive = 10 ;
        }else{
            config.keepAlive = config.pushedKeepAlive ;
        }

        if (config.pushedWorkQueue < 0) {
            config.workQueue = new LinkedBlockingQueue<Runnable>(64);
        } else {
            // A configured queue is a fair ArrayBlockingQueue, so waiting producers are served in
            // FIFO order.
            config.workQueue = config.pushedWorkQueue == 0 ? new SynchronousQueue<Runnable>() : new ArrayBlockingQueue<Runnable>(config.pushedWorkQueue, true);
        }

        if (config.pushedDowngradeRejectHandler < 0) {
            config.rejectHandler = new DowngradeRejectHandler(ScheduleType.URGENT, config.maxSize);
        }
    }

    /**
     * The NORMAL core size is at least 4: 2 cores give 4, and 8 cores give 8. The
     * Integer.MAX_VALUE max is paired with an unbounded queue, so by default the pool runs at core
     * size and queues without limit. The same pool becomes the MTOP default executor and
     * AsyncTask's executor.
     */
    private void applyNormalDefaults(ExecutorConfig config) {
        if (config.pushedCoreSize < 0) {
            config.coreSize = Math.max(4, cpuCores);
        } else {
            config.coreSize = config.pushedCoreSize;
        }
        if (config.pushedMaxSize < 0) {
            config.maxSize = Integer.MAX_VALUE;
        } else {
            config.maxSize = config.pushedMaxSize;
        }
        if (config.priority > 0 && config.priority <= 10 && config.threadFactory instanceof NamedThreadFactory) {
            ((NamedThreadFactory)config.threadFactory).setPriority(config.priority);
        }
        if (config.pushedAllowCoreTimeout < 0) {
            config.allowCoreTimeout = false ;
        }
        if (config.pushedKeepAlive < 0) {
            config.keepAlive = 10 ;
        }else{
            config.keepAlive = config.pushedKeepAlive ;
        }
        if (config.pushedWorkQueue < 0) {
            // 默认使用无界队列
            config.workQueue = new LinkedBlockingQueue<Runnable>();
        } else {
            config.workQueue = config.pushedWorkQueue == 0 ? new SynchronousQueue<Runnable>() : new LinkedBlockingQueue<Runnable>(config.pushedWorkQueue);
            if (config.pushedRejectHandler > 0) {
                config.rejectHandler = new DowngradeRejectHandler(ScheduleType.NORMAL, config.maxSize);
            }
        }
    }

    /**
     * URGENT_HOME_PAGE defaults to 8 core threads, a max of 64 and a one-slot queue. With 8
     * threads busy, the 9th task waits, the 10th starts a 9th thread, and so on. Once 64 threads
     * are busy and one task waits, the 66th task is rejected.
     */
    private void applyUrgentHomeDefaults(ExecutorConfig config) {
        if (config.pushedCoreSize < 0) {
            config.coreSize = 8;
        } else {
            config.coreSize = config.pushedCoreSize;
        }

        if (config.pushedMaxSize < 0) {
            config.maxSize = 64;
        } else {
            config.maxSize = config.pushedMaxSize;
        }
        if (config.priority > 0 && config.priority <= 10 && config.threadFactory instanceof NamedThreadFactory) {
            ((NamedThreadFactory)config.threadFactory).setPriority(config.priority);
        }
        if (config.pushedAllowCoreTimeout < 0) {
            config.allowCoreTimeout = false ;
        }
        if (config.pushedKeepAlive < 0) {
            config.keepAlive = 10 ;
        }else{
            config.keepAlive = config.pushedKeepAlive ;
        }

        if (config.pushedWorkQueue < 0) {
            config.workQueue = new ArrayBlockingQueue<Runnable>(1);
        } else {
            config.workQueue = config.pushedWorkQueue == 0 ? new SynchronousQueue<Runnable>() : new ArrayBlockingQueue<Runnable>(config.pushedWorkQueue, true);
        }

        if (config.pushedDowngradeRejectHandler < 0) {
            config.rejectHandler = new DowngradeRejectHandler(ScheduleType.URGENT_HOME_PAGE, config.maxSize);
        }
    }

    /**
     * URGENT_DISPLAY has the same default sizes as URGENT_HOME_PAGE but uses a SynchronousQueue,
     * so no task waits. With all 64 threads busy, the 65th task goes straight to the reject
     * handler.
     */
    private void applyUrgentDisplayDefaults(ExecutorConfig config) {
        if (config.pushedCoreSize < 0) {
            config.coreSize = 8;
        } else {
            config.coreSize = config.pushedCoreSize;
        }

        if (config.pushedMaxSize < 0) {
            config.maxSize = 64;
        } else {
            config.maxSize = config.pushedMaxSize;
        }
        if (config.priority > 0 && config.priority <= 10 && config.threadFactory instanceof NamedThreadFactory) {
            ((NamedThreadFactory)config.threadFactory).setPriority(config.priority);
        }
        if (config.pushedAllowCoreTimeout < 0) {
            config.allowCoreTimeout = false ;
        }
        if (config.pushedKeepAlive < 0) {
            config.keepAlive = 10 ;
        }else{
            config.keepAlive = config.pushedKeepAlive ;
        }

        if (config.pushedWorkQueue < 0) {
            config.workQueue = new SynchronousQueue<Runnable>();
        } else {
            config.workQueue = config.pushedWorkQueue == 0 ? new SynchronousQueue<Runnable>() : new ArrayBlockingQueue<Runnable>(config.pushedWorkQueue, true);
        }

        if (config.pushedDowngradeRejectHandler < 0) {
            config.rejectHandler = new DowngradeRejectHandler(ScheduleType.URGENT_DISPLAY, config.maxSize);
        }
    }

    /**
     * AD defaults to cpuCores core threads, a max of 24, keep-alive 10 and an unbounded queue. A
     * pushed queueSize above 0 gives a fair ArrayBlockingQueue, and a pushed rejectHandler above 0
     * then adds a DowngradeRejectHandler sized to maxSize.
     */
    private void applyAdDefaults(ExecutorConfig config) {
        if (config.pushedCoreSize < 0) {
            config.coreSize = cpuCores;
        } else {
            config.coreSize = config.pushedCoreSize;
        }
        if (config.pushedMaxSize < 0) {
            config.maxSize = 24;
        } else {
            config.maxSize = config.pushedMaxSize;
        }

        if (config.priority > 0 && config.priority <= 10 && config.threadFactory instanceof NamedThreadFactory) {
            ((NamedThreadFactory)config.threadFactory).setPriority(config.priority);
        }
        
        if (config.pushedAllowCoreTimeout < 0) {
            config.allowCoreTimeout = false ;
        }
        if (config.pushedKeepAlive < 0) {
            config.keepAlive = 10 ;
        }else{
            config.keepAlive = config.pushedKeepAlive ;
        }

        if (config.pushedWorkQueue < 0) {
            config.workQueue = new LinkedBlockingQueue<Runnable>();
        } else {
            config.workQueue = config.pushedWorkQueue == 0 ? new SynchronousQueue<Runnable>() : new ArrayBlockingQueue<Runnable>(config.pushedWorkQueue, true);
            if (config.pushedRejectHandler > 0) {
                config.rejectHandler = new DowngradeRejectHandler(ScheduleType.AD, config.maxSize);
            }   
        }
    }

    /**
     * AD_NETWORK follows the same rules as AD but defaults to 4 core threads and keep-alive 5. Its
     * core size therefore does not depend on cpuCores.
     */
    private void applyAdNetworkDefaults(ExecutorConfig config) {
        if (config.pushedCoreSize < 0) {
            config.coreSize = 4;
        } else {
            config.coreSize = config.pushedCoreSize;
        }
        if (config.pushedMaxSize < 0) {
            config.maxSize = 24;
        } else {
            config.maxSize = config.pushedMaxSize;
        }

        if (config.priority > 0 && config.priority <= 10 && config.threadFactory instanceof NamedThreadFactory) {
            ((NamedThreadFactory)config.threadFactory).setPriority(config.priority);
        }
        
        if (config.pushedAllowCoreTimeout < 0) {
            config.allowCoreTimeout = false ;
        }
        if (config.pushedKeepAlive < 0) {
            config.keepAlive = 5 ;
        }else{
            config.keepAlive = config.pushedKeepAlive ;
        }

        if (config.pushedWorkQueue < 0) {
            config.workQueue = new LinkedBlockingQueue<Runnable>();
        } else {
            config.workQueue = config.pushedWorkQueue == 0 ? new SynchronousQueue<Runnable>() : new ArrayBlockingQueue<Runnable>(config.pushedWorkQueue, true);
            if (config.pushedRejectHandler > 0) {
                config.rejectHandler = new DowngradeRejectHandler(ScheduleType.AD_NETWORK, config.maxSize);
            }   
        }
    }

    /**
     * validateConfig may change the config in place before the pool is built. The pool's task type
     * is taken from config.taskType.
     */
    private TaskExecutor createExecutor(ScheduleType type, ExecutorConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("cfg is null");
        }

        // safety
        validateConfig(config);

        // create thread pool
        AppLog.logInfo("TaskScheduleService", "createExecutor: " + config);
        return new TaskThreadPoolExecutor(config.taskType, config.coreSize, config.maxSize,
                config.keepAlive, config.timeUnit, config.allowCoreTimeout, 
                config.workQueue, 
                config.threadFactory, 
                config.rejectHandler);
    }

    /**
     * 校正非法的线程数与存活时间
     * @param model
     */
    private void validateConfig(ExecutorConfig model) {
        // This is the last correction before building. A coreSize of -1 becomes 8 and a maxSize of
        // 0 becomes 16. A max below core is raised to core, so core 20 with max 10 gives 20/20. A
        // negative keep-alive becomes 5, while a core size of 0 passes through unchanged.
        if (model.coreSize < 0) {
          model.coreSize = 8;
        }
        if (model.maxSize <= 0) {
          model.maxSize = 8 + 8;
        }
        if (model.maxSize < model.coreSize) {
          model.maxSize = model.coreSize;
        }
        if (model.keepAlive < 0) {
          model.keepAlive = 5;
        }
    }

    /**
     * 按配置将 MTOP SDK 与 AsyncTask 的默认线程池替换为本服务的线程池。
     */
    private void replaceThreadPools() {
        // 可通过配置关闭
        String replaceThreadPool = ConfigCenter2.getInstance().getString("dt_scheduler_config", "isReplaceThreadPool", "true") ;
        // Only the exact string "true" enables replacement. A missing entry defaults to "true",
        // and any other value, such as "TRUE", skips this step.
        if (TextUtils.equals(replaceThreadPool, "true")) {
            // The three setters run while this thread holds the factory class's monitor, so they
            // cannot interleave with other code that locks the same monitor.
            synchronized (MtopSDKThreadPoolExecutorFactory.class) {
                // 设置 MTOP 请求线程池
                TaskExecutor requestThreadPoolExecutor = getExecutor(ScheduleType.MTOP_INTERNAL);
                if (requestThreadPoolExecutor != null) {
                    MtopSDKThreadPoolExecutorFactory.setRequestThreadPoolExecutor(requestThreadPoolExecutor);
                }

                // 设置 MTOP 默认线程池
                TaskExecutor defaultThreadPoolExecutor = getExecutor(ScheduleType.NORMAL);
                if (defaultThreadPoolExecutor != null) {
                    MtopSDKThreadPoolExecutorFactory.setDefaultThreadPoolExecutor(defaultThreadPoolExecutor);
                }

                // 设置 MTOP 回调线程池，两个入口使用同一个线程池
                TaskExecutor callbackThreadPool = getExecutor(ScheduleType.MTOP_CALLBACK);
                if (callbackThreadPool != null) {
                    MtopSDKThreadPoolExecutorFactory.setCallbackExecutorServices(new ExecutorService[]{callbackThreadPool, callbackThreadPool});
                }
            }
        }
        // This switch is independent of the one above and follows the same exact-"true" rule. When
        // both switches are on, AsyncTask and the MTOP default executor share the same NORMAL
        // pool.
        String replaceAsyncTaskPool = ConfigCenter2.getInstance().getString("dt_scheduler_config", "isReplaceAsyncTask", "true") ;
        if (TextUtils.equals(replaceAsyncTaskPool, "true")) {
            TaskExecutor normalExecutor = getExecutor(ScheduleType.NORMAL);
            if (normalExecutor != null) {
                // 替换 AsyncTask 的线程池
                Coordinator.getDefaultThreadPoolExecutor();
                // The logged result is true when any of the default-executor routes in
                // installAsyncTaskExecutor succeeded.
                AppLog.logInfo("TaskScheduleService", "replace asyncTask thread is success? " + installAsyncTaskExecutor(normalExecutor));
            }
        }
    }

    /**
     * Tries three routes in order and stops at the first that works: setDefaultExecutor, then the
     * sDefaultExecutor field, then sExecutor. The THREAD_POOL_EXECUTOR write is attempted
     * separately on API 11 and above and does not affect the result. Each failure is logged and
     * falls through, and false means none of the three routes worked.
     */
    private boolean installAsyncTaskExecutor(ThreadPoolExecutor threadPool) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {// AsyncTask.THREAD_POOL_EXECUTOR.
                // A failure to overwrite THREAD_POOL_EXECUTOR is only logged, and the method goes
                // on to the default-executor routes.
                Field fieldThreadPool = AsyncTask.class.getDeclaredField("THREAD_POOL_EXECUTOR");
                fieldThreadPool.setAccessible(true);
                fieldThreadPool.set(null, threadPool);
            } catch (Throwable t) {
                AppLog.logWarn("TaskScheduleService", "Failed to install THREAD_POOL_EXECUTOR as default executor of AsyncTask.");
            }
        }

        // AsyncTask.setDefaultExecutor(Executor).
        try {
            // getMethod finds only public methods, so if this lookup or the invoke throws, the
            // field-based routes below are tried next.
            Method methodSet = AsyncTask.class.getMethod("setDefaultExecutor", new Class[] { Executor.class });
            methodSet.setAccessible(true);
            methodSet.invoke(null, new Object[] { threadPool });
            return true;
        } catch (Throwable t) {
            AppLog.logError("TaskScheduleService", "", t);
        }

        // AsyncTask.sDefaultExecutor.
        try {
            Field fieldThreadPool = AsyncTask.class.getDeclaredField("sDefaultExecutor");
            fieldThreadPool.setAccessible(true);
            fieldThreadPool.set(null, threadPool);
            return true;
        } catch (Throwable t) {
            AppLog.logError("TaskScheduleService", "", t);
        }

        // AsyncTask.sExecutor.
        try {
            Field fieldThreadPool = AsyncTask.class.getDeclaredField("sExecutor");
            fieldThreadPool.setAccessible(true);
            fieldThreadPool.set(null, threadPool);
            return true;
        } catch (Throwable t) {
            AppLog.logWarn("TaskScheduleService", "Failed to install as default executor of AsyncTask.");
        }

        return false;
    }

}
