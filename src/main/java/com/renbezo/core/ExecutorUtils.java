/*
 * Runs tasks either on a shared background pool or on the main thread through one main-looper
 * Handler, wrapping most tasks in SafeRunnable so an Exception is logged instead of propagating.
 * The pool keeps 4 core and at most 8 threads over a queue of 60, and once both are full
 * DiscardOldestPolicy drops the oldest queued task to admit the new one. The main-thread helpers
 * run a task inline when already on the main looper or post it. postToMainDelayed posts the raw
 * Runnable, so cancelMainThread with that same instance removes it.
 */
package com.renbezo.core;

import android.os.Handler;
import android.os.Looper;

import androidx.core.content.res.b_2;

import com.ptg.adsdk.lib.utils.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility class for thread management and task execution.
 */
public final class ExecutorUtils {

    /**
     * Threads beyond the 4 core ones start only once the 60-slot queue is full: with 4 busy
     * threads, task 65 starts thread 5, task 68 starts thread 8, and from task 69 on the oldest
     * queued task is evicted.
     */
    private static final ExecutorService ioExecutor = new IoThreadPool(TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(60),
            new ThreadFactory() {
                private final AtomicInteger counter = new AtomicInteger(1);

                @Override
                public Thread newThread(final Runnable r) {
                    // The counter starts at 1, so threads are named IO-Thread-1, IO-Thread-2 and
                    // so on for the life of the process.
                    return new Thread(r, "IO-Thread-" + counter.getAndIncrement());
                }
            }, new ThreadPoolExecutor.DiscardOldestPolicy());
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ExecutorUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void cancelMainThread(Runnable task) {
        if (null != task) {
            ExecutorUtils.mainHandler.removeCallbacks(task);
        }
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static ExecutorService getIoExecutor() {
        return ExecutorUtils.ioExecutor;
    }

    public static void postToMainDelayed(Runnable task) {
        // Removing first keeps at most one pending copy of this Runnable, so a repeat call
        // restarts the fixed 1000 ms delay instead of queueing a second run.
        ExecutorUtils.mainHandler.removeCallbacks(task);
        ExecutorUtils.mainHandler.postDelayed(task, 1000L);
    }

    public static void executeOnIo(Runnable runnable) {
        ExecutorUtils.getIoExecutor().execute(new SafeRunnable(runnable));
    }

    public static void runOnMainThread(Runnable task) {
        SafeRunnable runnable = new SafeRunnable(task);
        // On the main looper the task runs synchronously before this method returns; otherwise it
        // is queued and runs later.
        if (isMainThread()) {
            runnable.run();
        } else {
            ExecutorUtils.mainHandler.post(new SafeRunnable(task));
        }
    }

    private static void postMainDelayed(Runnable task, long delayMs) {
        if (null != task) {
            // The posted object is a new SafeRunnable wrapper, so passing the original task to
            // cancelMainThread does not match it.
            ExecutorUtils.mainHandler.postDelayed(new SafeRunnable(task), delayMs);
        }
    }

    private static final class IoThreadPool extends ThreadPoolExecutor implements AutoCloseable {
        public IoThreadPool(TimeUnit unit,
                            BlockingQueue<Runnable> workQueue,
                            ThreadFactory threadFactory,
                            RejectedExecutionHandler handler) {
            // 4 core threads, 8 maximum, and idle threads end after 60 of the given unit, which is
            // seconds here.
            super(4, 8, 60, unit, workQueue, threadFactory, handler);
        }

        @Override
        public final void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);
            // Enabling core timeout lets even the 4 core threads exit after 60 idle seconds, so an
            // idle pool can shrink to zero threads.
            allowCoreThreadTimeOut(true);
        }

        @Override
        public void close() {
            b_2.a(this);
        }
    }

    public static final class SafeRunnable implements Runnable {

        private final Runnable runnable;

        public SafeRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            // A null wrapped task does nothing. Only Exception is caught, so an Error still
            // reaches the thread.
            if (runnable != null) {
                try {
                    runnable.run();
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }
        }

    }

}
