/*
 * Runs a subclass's work after a delay, once or repeatedly, by posting a tagged Message whose
 * callback is a TaskRunnable. The message goes to a main-looper Handler or, when useWorker is set,
 * to a Handler on a looper thread this class starts. start and startRepeating first stop any
 * earlier run, then store the delay, bring up the worker, set active and post the first message.
 * Each delivery runs the doTask chain, then either posts again or stops the worker and clears
 * active.
 */
package app.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public abstract class CountTimer {
    public String threadName;
    /**
     * LooperThread assigns this on the worker thread; it is null when no worker runs, and schedule
     * and hasPendingMessage then have nothing to post to or find.
     */
    public Handler workerHandler;

    public Runnable workerLooperTask;
    public Thread workerThread;
    public final String tag = "PwLog";
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Every message carries this tag, so hasMessages can detect a pending run.
     */
    public final int messageWhat = 12211;
    public boolean useWorker;
    /**
     * TaskRunnable reads this when the message is delivered, so a message that arrives after stop
     * has cleared it does nothing.
     */
    public boolean active;
    public TaskRunnable taskRunnable;
    public Message message;

    public boolean running = false;

    public long delay;
    public boolean repeating;

    public CountTimer(boolean useWorkerThread) {
        super();
        Thread.dumpStack();
        useWorker = useWorkerThread;
        active = false;
        delay = 0;
        repeating = false;
    }
    public CountTimer(boolean useWorkerThread, String threadName) {
        super();
        useWorker = useWorkerThread;
        active = false;
        delay = 0;
        repeating = false;
        this.threadName = threadName;
    }

    /**
     * Starts the looper thread only when no handler exists. It then waits on the runnable's
     * monitor until LooperThread sets workerHandler and notifies, so a schedule call made right
     * afterwards can see the handler.
     */
    public final synchronized void startWorker() {
        if (workerHandler == null) {
            workerLooperTask = new LooperThread(this);
            workerThread = new Thread(workerLooperTask);
            workerThread.start();
            if (workerHandler == null) {
                try {
                    synchronized (workerLooperTask) {
                        workerLooperTask.wait();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Quitting the looper lets Looper.loop return and the worker thread end. Clearing the field
     * makes the next startWorker build a new thread. Nothing happens in main-thread mode.
     */
    public final synchronized void stopWorker() {
        try {
            if (useWorker && workerHandler != null) {
                workerHandler.getLooper().quit();
                workerHandler = null;
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Queries the handler that the current mode posts to; gives false before a worker exists.
     */
    public final boolean hasPendingMessage() {
        if (!useWorker) {
            return mainHandler.hasMessages(messageWhat);
        }
        if (workerHandler == null) return false;
        return workerHandler.hasMessages(messageWhat);
    }

    /**
     * Builds a message tagged with messageWhat whose callback is a new TaskRunnable. The Handler
     * runs that runnable on delivery, and hasMessages(messageWhat) can still find the message.
     * Only the latest TaskRunnable is kept for cancelPending.
     */
    public final Message obtainMessage() {
        taskRunnable = new TaskRunnable();
        message = Message.obtain((Handler) null, taskRunnable);
        message.what = messageWhat;
        Field field = null;
        try {
            field = Message.class.getDeclaredField("callback");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (field != null) {
                field.setAccessible(true);
                field.set(message, taskRunnable);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return message;
    }

    public synchronized boolean hasActiveTask() {
        return active;
    }

    public class TaskRunnable implements Runnable {
        @Override
        public void run() {
            Thread.currentThread().setName("iiiiiiiiiiii");
            // A run queued before stop cleared active is dropped here.
            if (!active) {
                return;
            }
            setRunning(true);
            // An exception from doTask is printed and running is still reset, so a repeating timer
            // keeps going after a failed run.
            try {
                doTask();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                setRunning(false);
            }

            // The next message is posted only after doTask returns. With a delay of 1000 ms and a
            // task that takes 200 ms, runs therefore start about 1200 ms apart. A one-shot run
            // stops the worker, which quits its own looper.
            if (repeating) {
                schedule();
            } else {
                 stopWorker();
                setActive(false);
            }
        }
    }



    /**
     * stop previous task immediately and schedule new Task
     */
    public synchronized void startRepeating(long delay, boolean useFixedRate) {
        // Stopping first cancels any earlier schedule and worker, so two quick calls leave only
        // one pending run.
        stop();
        repeating = useFixedRate;
        this.delay = delay;
        if (useWorker)startWorker();

        setActive(true);
        schedule();
    }

    public synchronized void start(long delay) {
        stop();
        this.delay = delay;
        if (useWorker)startWorker();

        setActive(true);
        schedule();
    }

    /**
     * stop Task
     * call when release
     */
    public synchronized void stop() {
        // Cleared first so that a run finishing during stop does not post again.
        repeating = false;
        if (hasPendingMessage()) {
            cancelPending();
        }
        stopWorker();
        setActive(false);
    }

    public final void cancelPending() {
        try {
            if (useWorker && workerHandler != null) {
                workerHandler.removeCallbacks(taskRunnable);
            }
                // Removes the callback from the worker handler when one exists, and from the main
                // handler in every case.
                mainHandler.removeCallbacks(taskRunnable);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * In worker mode with no handler, nothing is posted and the timer stays active with no run
     * pending.
     */
    public final synchronized void schedule() {
        if (useWorker) {
            if (workerHandler == null) return;
            workerHandler.sendMessageDelayed(obtainMessage(), delay);
        } else {
            mainHandler.sendMessageDelayed(obtainMessage(), delay);
        }
    }

    /**
     * The timer's work. Subclasses override this or one of the names below; each default hands
     * the call on to the next.
     */
    public void doTask() { onTick(); }

    public void onTick() { doInTask(); }

    public void doInTask() { onTimeout(); }

    public void onTimeout() { onTrigger(); }

    public void onTrigger() { onFinish(); }

    /**
     * End of the default chain, so the base timer's run does nothing unless one of these methods
     * is overridden.
     */
    public void onFinish() {
    }

    /** Runs after delay ms, then every delay ms while repeating is set. */
    public synchronized void start(long delay, boolean repeating) {
        startRepeating(delay, repeating);
    }

    /**
     * startTimer and schedule(long, boolean) are aliases that lead to startRepeating; stopTimer,
     * cancel and reset all lead to stop.
     */
    public void startTimer(long delay, boolean repeating) {
        start(delay, repeating);
    }

    public void schedule(long delay, boolean repeating) {
        start(delay, repeating);
    }

    public void stopTimer() {
        stop();
    }

    public void cancel() {
        stop();
    }

    public void reset() {
        stop();
    }


    public final synchronized void setActive(boolean b) {
        active = b;
    }
    /**
     * Body of the worker thread. It holds the timer weakly and returns at once if the timer has
     * already been collected.
     */
    public static class LooperThread implements Runnable {

        public WeakReference<CountTimer> handlerRef;

        public LooperThread(CountTimer timerHandler) {
            handlerRef = new WeakReference<>(timerHandler);
        }
        @Override
        public void run() {
            if (handlerRef.get() == null) {
                return;
            }

            // Renames the thread only when a non-empty threadName was given.
            if (!TextUtils.isEmpty(getThreadName(handlerRef.get())))Thread.currentThread().setName(getThreadName(handlerRef.get()));

            // prepare must run before the Handler is built, so that myLooper returns this thread's
            // looper.
            Looper.prepare();
            setWorkerHandler(handlerRef.get(), new Handler(Looper.myLooper()));
            try {
                synchronized (this) {
                    this.notifyAll();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Looper.loop();
        }
    }

    private static String getThreadName(CountTimer out) {
        return out.threadName;
    }

    private static  Handler setWorkerHandler(CountTimer out, Handler workerHandler) {
        out.workerHandler = workerHandler;
        return workerHandler;
    }

    public synchronized void setRunning(boolean b) {
        running = b;
    }
}
