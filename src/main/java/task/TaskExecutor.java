package task;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app's background work on the shared AsyncTask pool. A task given a timeout that has
 * not started when the time is up is cancelled and reported to its timeout callback.
 */
public final class TaskExecutor {
    private static final Executor POOL = AsyncTask.THREAD_POOL_EXECUTOR;
    /** One thread, so posted commands run in the order they were posted. */
    private static final Executor SERIAL = Executors.newSingleThreadExecutor(TaskExecutor::daemon);
    /**
     * All timeout checks share this one daemon thread; each check only reads started and may
     * cancel.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(TaskExecutor::daemon);

    /**
     * Daemon threads, so the serial and timer threads never keep the process from exiting.
     */
    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "TaskExecutor");
        t.setDaemon(true);
        return t;
    }

    private TaskExecutor() {
    }

    public static class Task extends FutureTask<Object> {
        public Task(Runnable runnable) {
            super(runnable, null);
        }
    }

    public static class TaskFuture extends Task {
        /**
         * Set on the pool thread just before the work runs; volatile so the timer thread sees it.
         */
        volatile boolean started;

        public TaskFuture(Runnable runnable) {
            super(runnable);
        }

        @Override
        public void run() {
            // Set before super.run, so a timeout that fires while the work runs leaves it and the
            // listener alone.
            started = true;
            super.run();
        }
    }

    public interface TimeoutListener {
        void onTimeout(TaskFuture future);
    }

    public interface TimeoutCallback extends TimeoutListener {
    }

    public static TaskFuture submit(Runnable runnable) {
        TaskFuture future = new TaskFuture(runnable);
        POOL.execute(future);
        return future;
    }

    public static TaskFuture execute(Runnable runnable) {
        return submit(runnable);
    }

    /** Runs the task; if it hasn't started within timeoutSeconds it is cancelled and listener told. */
    public static TaskFuture submit(Runnable runnable, final TimeoutListener listener, int timeoutSeconds) {
        final TaskFuture future = new TaskFuture(runnable);
        TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                // cancel(false) fails once the task has finished, and then the listener is not
                // told. A running task is never interrupted.
                if (!future.started && future.cancel(false) && listener != null) {
                    listener.onTimeout(future);
                }
            }
        }, timeoutSeconds, TimeUnit.SECONDS);
        POOL.execute(future);
        return future;
    }

    public static TaskFuture submitWithTimeout(Runnable runnable, TimeoutListener listener, int timeoutSeconds) {
        return submit(runnable, listener, timeoutSeconds);
    }

    /**
     * Commands posted here run one at a time, in posting order, apart from the pool.
     */
    public static void post(Runnable runnable) {
        SERIAL.execute(runnable);
    }
}
