/*
 * Runs tasks on two lazily created thread pools, a main one through TaskDispatcher.runTask and a
 * secondary one through runSecondaryTask, so the two kinds never share a queue or workers. Each
 * wrapper catches any Exception from the task and prints its stack trace.
 */
package com.renbezo.core;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * There are at least 3 core threads: 8 CPUs give 4 core and 8 maximum threads, and 2 CPUs give
     * 3 and 6.
     */
    private static final int CORE_POOL_SIZE = Math.max(3, CPU_COUNT / 2);
    private static final int MAX_POOL_SIZE = CORE_POOL_SIZE * 2;
    private static ExecutorService mainExecutor;
    private static ExecutorService secondaryExecutor;

    public static void executeTask(final ExecutionTask task) {
        getMainExecutor().execute(() -> {
            try {
                TaskDispatcher.runTask(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls create only one pool.
     */
    private static synchronized ExecutorService getMainExecutor() {
        if (mainExecutor == null) {
            // A ThreadPoolExecutor fills its core threads first, then queues up to 30 tasks, then
            // adds threads up to the maximum; beyond that, execute throws
            // RejectedExecutionException under the default policy.
            BlockingQueue<Runnable> blockingQueue = new ArrayBlockingQueue<>(30);
            mainExecutor = new CoreTimeoutExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, TimeUnit.SECONDS, blockingQueue);
        }

        return mainExecutor;
    }

    private static synchronized ExecutorService getSecondaryExecutor() {
        if (secondaryExecutor == null) {
            BlockingQueue<Runnable> blockingQueue = new ArrayBlockingQueue<>(30);
            secondaryExecutor = new SecondaryCoreTimeoutExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, TimeUnit.SECONDS, blockingQueue);
        }
        return secondaryExecutor;
    }

    public static void executeSecondaryTask(final ExecutionTask task) {
        getSecondaryExecutor().execute(() -> {
            try {
                TaskDispatcher.runSecondaryTask(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private static final class CoreTimeoutExecutor extends ThreadPoolExecutor {
        public CoreTimeoutExecutor(int corePoolSize, int maximumPoolSize, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
            // Idle threads above the core count end after 60 seconds.
            super(corePoolSize, maximumPoolSize, 60L, unit, workQueue);
        }

        @Override
        public final void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);
            // Lets core threads time out too, so an idle pool shrinks to zero; because it is set
            // before each task, it applies once the first task starts.
            this.allowCoreThreadTimeOut(true);
        }
    }

    private static final class SecondaryCoreTimeoutExecutor extends ThreadPoolExecutor {
        public SecondaryCoreTimeoutExecutor(int corePoolSize, int maximumPoolSize, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, 60L, unit, workQueue);
        }

        @Override
        public final void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);
            this.allowCoreThreadTimeOut(true);
        }
    }
}
