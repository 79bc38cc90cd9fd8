/*
 * Runs Runnables on a shared thread pool, each wrapped in ChainedFuture. ChainedFuture is a
 * FutureTask that records a state (0 not started, 1 running, 2 finished) and can be cancelled
 * before it starts. executeTask wraps a task and submits it. In run, the future takes its lock,
 * skips the work if cancelled, runs the task, runs any next future inline, and then removes its
 * matching Entry from the shared runningTasks list. doInBackground throws AbstractMethodError, so
 * the AsyncTask path needs a subclass that overrides it.
 */
package net.rallalin;

import android.os.AsyncTask;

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
 * Result executeTask 返回 ChainedFuture
 *
 */
public class RequestTask extends AsyncTask<Result.Request, Void, Result> {

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * The core size is CPU_COUNT + 1 and the maximum is CPU_COUNT * 2 + 1, e.g. 4 cores give 5 and
     * 9. With an unbounded LinkedBlockingQueue, ThreadPoolExecutor adds threads beyond the core
     * size only when the queue is full, so work beyond 5 threads waits in the queue.
     */
    public static final Executor THREAD_POOL = new ThreadPoolExecutor(CPU_COUNT + 1, CPU_COUNT * 2 + 1, 120, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    public static List<Entry> runningTasks;

    static {
        ((ThreadPoolExecutor) THREAD_POOL).setRejectedExecutionHandler(new DiscardPolicy());

        runningTasks = new ArrayList<Entry>();
    }

    public static List getRunningTasks() {
        return runningTasks;
    }

    public static class ChainedFuture extends FutureTask<Void> {
        public ChainedFuture next;//not null means next chained task may be not finished yet
        public volatile int state = 0;//0:init, 1:running, 2:finished
        public final Object stateLock = new Object();
        public int depth = 0;
        public Runnable task;
        public boolean cancelled;
        public Lock lock = new ReentrantLock();

        public ChainedFuture(Runnable runnable) {
            super(runnable, null);
            this.task = runnable;
            cancelled = false;
        }

        public int getState() {
            return state;
        }

        public final void setState(int newState) {
            synchronized (stateLock) {
                state = newState;
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // tryLock fails while run holds the lock, that is, while the task executes. In that
            // case, or once state has left 0, the call falls through to FutureTask.cancel, which
            // may interrupt the running thread.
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
            // State 2 is set before the chained next future runs and before the list cleanup, so
            // isDone can report true while those steps are still in progress.
            if (state == 2) {
                return true;
            } else {
                return super.isDone();
            }
        }

        @Override
        public void run() {
            try {
                // The lock stays held through the task and its chained successor, which forces a
                // cancel made during that time onto FutureTask.cancel.
                lock.lock();
                if (cancelled) {
                    lock.unlock();
                    return;
                }
                setState(1);
                try {
                    // FutureTask keeps any exception thrown by the Runnable, so such exceptions
                    // surface only through get().
                    super.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    e.getMessage();
                }

                setState(2);

                // The chained future runs synchronously on this thread, while this future's lock
                // is still held.
                if (next != null) {
                    next.run();
                }
                task = null;
                lock.unlock();

                // Scan and removal share the list's monitor. The break right after remove keeps
                // the for-each iterator from throwing ConcurrentModificationException.
                synchronized (getRunningTasks()) {
                    for (Entry entry : (List<Entry>) getRunningTasks()) {
                        if (entry.future == this) {
                            getRunningTasks().remove(entry);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }
        }
    }

    /**
     * Submits to THREAD_POOL, not to AsyncTask's executor. The returned future can be cancelled
     * before it starts.
     */
    public static ChainedFuture executeTask(Runnable task) {
        ChainedFuture future = new ChainedFuture(task);
        THREAD_POOL.execute(future);
        return future;
    }

    /**
     * Pairs a future with the runningTasks list; run removes the entry whose future is itself.
     */
    public static class Entry {
        public ChainedFuture future;
    }

    /**
     * Drops rejected Runnables without running or reporting them, so a rejected future never runs
     * and stays in state 0.
     */
    public static class DiscardPolicy implements RejectedExecutionHandler {

        public DiscardPolicy() {

        }

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        }
    }

    @Override
    protected Result doInBackground(Result.Request... params) {
        // Throws AbstractMethodError, so executing this class as an AsyncTask fails unless a
        // subclass overrides it.
        throw new AbstractMethodError();
    }

}
