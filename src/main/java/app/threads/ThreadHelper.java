package app.threads;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadHelper {

    // Fixed pool size: the processor count, at least 5
    public static final int poolSize = Math.max(Runtime.getRuntime().availableProcessors(), 5);

    /**
     * Core size equals max size, so the pool never grows past poolSize. Extra work waits in a
     * 128-slot queue, and execute throws RejectedExecutionException once that queue is full.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            poolSize,  // core threads
            poolSize,  // max threads
            30L,       // keepAlive
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(128) // Capacity = 128
    );

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Execute a background task */
    public static void execute(Runnable task) {
        executor.execute(task);
    }

    /** Run immediately on UI thread if already main, otherwise post */
        public static void runOnMainThread(Runnable r) {
            // Runs r synchronously when called on the main thread, so it has finished before this
            // returns.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                r.run();
            } else {
                mainHandler.post(r);
            }
        }

    /** Post to the UI thread from a background pool thread */
    public static void postToMain(Runnable r) {
        // Passes through the pool first, so the post counts against the queue capacity and is not
        // ordered against direct main posts.
        executor.execute(() -> {
            mainHandler.post(r);
        });
    }

}
