/*
 * Offers two ways to run work off the main thread. As an AsyncTask on a shared pool, start wraps a
 * FetchTask and a ResultCallback: onPreExecute calls onPrepare, doInBackground calls fetch with
 * the first Request, and onPostExecute routes the Result to onSuccess or onFailure. As a plain
 * executor, executeTask, executeTimed and executeDefault wrap Runnables in TaskFuture, which can
 * be cancelled before it starts and chained so that a follow-up runs on the same thread.
 * executeTimed also records a PendingTask in the shared pending list and keeps a one-second
 * CounterTimer ticking, which cancels and reports futures whose timeout runs out.
 */
package net.rallalin;

import android.os.AsyncTask;

import app.timer.CountTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Result executeTask 返回 TaskFuture
 *
 */
public class TaskExecutor extends AsyncTask<Result.Request, Void, Result> {

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * The core is CPU_COUNT + 1 threads. Because the queue is unbounded, the pool adds threads
     * beyond the core only when that queue is full, so extra work queues up instead.
     */
    public static final Executor THREAD_POOL = new ThreadPoolExecutor(CPU_COUNT + 1, CPU_COUNT * 2 + 1, 120, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Optional sink for exceptions caught in TaskFuture.run; when it is null, nothing is logged.
     * It is set through setLogger.
     */
    public static Logger logger;
    /**
     * Shared by executeTimed (adds), CounterTimer.doTask (ages entries and removes timed-out ones)
     * and TaskFuture.run (removes its own entry). Every one of these accesses synchronizes on this
     * list.
     */
    public static List<PendingTask> pending;
    /**
     * Created by the first executeTimed call that has a listener and a positive timeout, then
     * reused.
     */
    public static CounterTimer counterTimer;

    static {
        ((ThreadPoolExecutor) THREAD_POOL).setRejectedExecutionHandler(new DiscardPolicy());
        pending = new ArrayList<>();
    }

    public FetchTask source;
    public ResultCallback callback;

    public static List getPending() {
        return pending;
    }

    /**
     * chain 返回 TaskFuture
     */
    public static class TaskFuture extends FutureTask<Void> {
        public TaskFuture next;//not null means next chained task may be not finished yet
        public volatile int state = 0;//0:init, 1:running, 2:finished
        public final Object stateLock = new Object();
        public int depth = 0;
        public Runnable task;
        public boolean cancelled;
        public Lock lock = new ReentrantLock();

        public TaskFuture(Runnable runnable) {
            super(runnable, null);
            this.task = runnable;
            cancelled = false;
        }

        /**
         * Used by chain. The previous future is not stored, and cancelled keeps its default of
         * false.
         */
        public TaskFuture(Runnable runnable, TaskFuture previous) {
            super(runnable, null);
            this.task = runnable;
        }

        public int getState() {
            return state;
        }

        /**
         * Returns null once this future has finished, because a link added then would never run.
         * Otherwise the new future replaces any earlier next and gets depth one more than this
         * one, e.g. depth 0 gives 1. The returned future is run by this one's run, not by the
         * pool.
         */
        public TaskFuture chain(Runnable runnable) {
            synchronized (stateLock) {
                // setState takes the same stateLock, so run either sees this link after setting
                // state 2 or the link is refused.
                if (state != 2) {
                    TaskFuture future = new TaskFuture(runnable, this);
                    next = future;
                    future.depth = this.depth + 1;
                    return future;
                }
            }
            return null;
        }

        public final void setState(int newState) {
            synchronized (stateLock) {
                state = newState;
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // An unstarted future only gets its flag set and keeps state 0. If the task is running
            // (the lock is held) or has finished, FutureTask.cancel decides.
            if (lock.tryLock()) {
                if (getState() == 0) {
                    cancelled = true;
                    // release so that run() can observe the cancellation instead of blocking
                    lock.unlock();
                    return true;
                } else {
                    lock.unlock();
                }
            }

            return super.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isDone() {
            if (state == 2) {
                return true;
            } else {
                return super.isDone();
            }
        }

        @Override
        public void run() {
            try {
                // Held through the task and any chained successors, so a cancel made meanwhile
                // cannot take the early path.
                lock.lock();
                if (cancelled) {
                    lock.unlock();
                    return;
                }
                setState(1);
                try {
                    super.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (logger != null) {
                        // The message names the worker thread, e.g. " pool-1-thread-2 Exception
                        // boom".
                        String warn = " " + Thread.currentThread().getName() + " Exception " + e.getMessage();
                        logger.log(warn);
                    }
                    e.getMessage();
                }

                setState(2);

                // Each link runs inline in the previous link's run, so a chain of n futures runs
                // on this one thread as n nested calls.
                if (this.next != null) {
                    this.next.run();
                }
                task = null;
                lock.unlock();

                // Removing its own PendingTask stops the timer from ageing a finished task. The
                // break keeps the for-each iterator from throwing ConcurrentModificationException.
                synchronized (getPending()) {
                    for (PendingTask pending : (List<PendingTask>) getPending()) {
                        if (pending.future == this) {
                            getPending().remove(pending);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger currentLogger = logger;
                if (currentLogger != null) {
                    String warn = " " + Thread.currentThread().getName() + " Exception " + e.getMessage();
                    currentLogger.log(warn);
                }
                e.getMessage();
            }
        }
    }

    /**
     * With a null listener or seconds <= 0 this behaves like executeTask. The entry is added
     * before submission so that run can find and remove it even when the task finishes quickly.
     */
    public static TaskFuture executeTimed(Runnable task, TimeoutListener timeoutListener, int seconds) {
        TaskFuture future = new TaskFuture(task);
        if (timeoutListener != null && seconds > 0) {
            synchronized (pending) {
                PendingTask pendingTask = new PendingTask(timeoutListener, future, seconds);
                pending.add(pendingTask);
            }

            if (counterTimer == null) {
                counterTimer = new CounterTimer();
            }
            // Raises the timer's countdown to at least this timeout and starts the timer if it is
            // idle.
            counterTimer.extend(seconds);
        }
        // THREAD_POOL always runs the future, whether or not a timeout was registered.
        THREAD_POOL.execute(future);
        return future;
    }

    /**
     * Uses AsyncTask's default serial executor instead of THREAD_POOL, so these tasks run one at a
     * time, and no timeout is tracked.
     */
    public static TaskFuture executeDefault(Runnable task) {
        TaskFuture future = new TaskFuture(task);
        AsyncTask.execute(future);
        return future;
    }

    /**
     * Ticks once a second while timed tasks are registered. remaining counts the ticks left until
     * the longest timeout registered since the timer last stopped.
     */
    public static class CounterTimer extends CountTimer {

        public int maxCount = 0;
        public int remaining = 0;

        public CounterTimer() {
            super(true, "TaskCounterTimer");
        }

        public synchronized void extend(int seconds) {
            // Only ever raises the countdown, e.g. with 5 ticks left, extend(3) keeps 5 and
            // extend(8) sets 8, so the timer lasts until the longest pending timeout.
            if (remaining < seconds) {
                maxCount = seconds;
                remaining = seconds;
            }

            // Starts the schedule only when CountTimer reports no active task.
            if (!hasActiveTask()) {
                startTicking();
            }
        }

        @Override
        public synchronized void doTask() {
            remaining--;

            try {
                synchronized (TaskExecutor.getPending()) {
                    for (int i = 0; i < TaskExecutor.getPending().size(); ++i) {
                        PendingTask pl = (PendingTask) TaskExecutor.getPending().get(i);
                        // Compares with ==, so an entry with timeout 3 fires on its third tick, as
                        // elapsed goes 1, 2, 3.
                        if (++pl.elapsed == pl.timeout) {
                            // Cancel comes first. An unstarted future only has its flag set, keeps
                            // state 0, and its listener hears of the timeout. A running future is
                            // interrupted through FutureTask.cancel and gets no callback.
                            pl.future.cancel(true);
                            if (pl.future.getState() == 0) {
                                if (pl.listener != null) {
                                    pl.listener.onTimeout(pl.future);
                                }
                            }
                            // Stepping i back after removal by index keeps the next entry from
                            // being skipped.
                            TaskExecutor.getPending().remove(i);
                            i--;
                        }
                    }
                }
            } catch (Exception e) {
            }

            // The countdown equals the longest registered timeout, so every entry has reached its
            // timeout by the time the timer stops.
            if (remaining == 0) {
                stop();
            }

        }

        /**
         * Schedules doTask every 1000 ms, which is why each tick counts as one second of timeout.
         */
        public void startTicking() {
            this.startRepeating(1000L, true);
        }
    }

    /**
     * Synchronized on the class. TaskFuture.run reads the field without that lock, and its outer
     * catch copies the field to a local before the null check.
     */
    public static final synchronized void setLogger(Logger logger) {
        TaskExecutor.logger = logger;
    }

    /**
     * Plain submission to THREAD_POOL without timeout tracking.
     */
    public static TaskFuture executeTask(Runnable task) {
        TaskFuture future = new TaskFuture(task);
        THREAD_POOL.execute(future);
        return future;
    }

    public TaskExecutor(FetchTask source, ResultCallback callback) {
        this.source = source;
        this.callback = callback;
    }

    /**
     * Each call creates a new instance because an AsyncTask can execute only once.
     * executeOnExecutor must be called on the main thread.
     */
    public static <K> void start(FetchTask task, ResultCallback resultCallback, Result.Request params) {
        new TaskExecutor(task, resultCallback).executeOnExecutor(THREAD_POOL, params);
    }

    @Override
    public Result doInBackground(Result.Request... params) {
        // Only the first Request is passed on. An empty or null array gives fetch a null argument.
        Result.Request param = (params == null || params.length == 0) ? null : params[0];

        // Runs on a THREAD_POOL thread. Whatever fetch returns goes to onPostExecute unless the
        // task was cancelled.
        return source.fetch(param);
    }

    @Override
    public void onCancelled(Result result) {
        super.onCancelled(result);
    }

    @Override
    public void onPostExecute(Result result) {
        super.onPostExecute(result);

        if (callback == null) {
            return;
        }

        // Error is checked before Success, e.g. Result.error() reaches onFailure with code 0.
        if (result instanceof Result.Error) {
            callback.onFailure((Result.Error) result);
        } else if (result instanceof Result.Success) {
            callback.onSuccess((Result.Success) result);
        } else {
            // Any other result type, including null or Request, throws on the main thread.
            throw new RuntimeException("return a result neithor instance of NetErr nor NetSuc");
        }
    }

    @Override
    public void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Runs on the main thread before doInBackground, so onPrepare always comes before fetch.
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onPrepare();
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }


    /**
     * One timed entry. elapsed starts at 0 and each CounterTimer tick increments it until it
     * equals timeout.
     */
    public static class PendingTask {
        public TimeoutListener listener;
        public TaskFuture future;
        public int timeout;
        public int elapsed;

        public PendingTask(TimeoutListener listener, TaskFuture future, int timeout) {
            this.listener = listener;
            this.future = future;
            this.timeout = timeout;
        }
    }

    /**
     * Called from CounterTimer.doTask, only for futures that had not started when their timeout
     * came.
     */
    public static interface TimeoutListener {
        void onTimeout(TaskFuture future);
    }

    public static class DiscardPolicy implements RejectedExecutionHandler {

        public DiscardPolicy() {

        }

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        }
    }

    public static interface Logger {
        public void log(String msg);
    }
}
