/*
 * Adapts an OnSuccessListener into a CompletionCallback that posts the task result to the given
 * executor only on success; cancel() clears the listener under the lock the posted runnable also
 * takes.
 */
package app.task;

import java.util.concurrent.Executor;

import tasks.CompletionCallback;
import tasks.OnSuccessListener;
import tasks.Task;

public final class CancellableSuccessHandler<TResult> implements CompletionCallback<TResult> {
    public final Object lock = new Object();
    public OnSuccessListener<TResult> listener;
    public Executor executor;

    public CancellableSuccessHandler(Executor executor, OnSuccessListener<TResult> listener) {
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public final void cancel() {
        synchronized (lock) {
            listener = null;
        }
    }

    @Override
    public final void onComplete(final Task<TResult> task) {
        if (task.isSuccessful()) {
            // Extra guard so a canceled task never reaches onSuccess even if isSuccessful reported
            // true.
            if (task.isCanceled()) return;
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    synchronized (lock) {
                        if (listener != null) {
                            // getResult() runs on the executor thread, inside the lock.
                            listener.onSuccess(task.getResult());
                        }
                    }
                }
            });
        }
    }
}
