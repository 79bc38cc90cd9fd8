/*
 * Supplies a main-thread Executor backed by the main Looper and a factory for background thread
 * pools sized from the CPU count.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutors {
    public static final TaskExecutors instance = new TaskExecutors();
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors, corePoolSize is 5 and maxPoolSize is 9.
     */
    public static final int corePoolSize = cpuCount + 1;
    public static final int maxPoolSize = cpuCount * 2 + 1;
    public final Executor mainExecutor = new MainThreadExecutor();

    public static ExecutorService newBackgroundExecutor() {
        // The queue is unbounded, so once corePoolSize threads are busy new tasks wait in it;
        // ThreadPoolExecutor only adds threads past the core size when the queue refuses a task.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static Executor getMainExecutor() {
        return instance.mainExecutor;
    }

    public static final class MainThreadExecutor implements Executor {
        public MainThreadExecutor() {
        }

        /* synthetic */ public MainThreadExecutor(byte b) {
            this();
        }

        @Override
        public final void execute(Runnable runnable) {
            // Posts to the main thread's queue even when called from the main thread, so the
            // runnable always runs later, never inline.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
