/*
 * Adapts an OnCompleteListener into a CompletionCallback that posts every completion, whatever its
 * outcome, to the given executor. cancel() clears the listener under the same lock the posted
 * runnable holds, so a cancel either stops a pending delivery or waits for a running one to
 * return.
 */
package app.task;

import java.util.concurrent.Executor;

import tasks.CompletionCallback;
import tasks.OnCompleteListener;
import tasks.Task;

public final class CancellableCompleteHandler<TResult> implements CompletionCallback<TResult> {
    public final Object lock = new Object();
    public OnCompleteListener<TResult> listener;
    public Executor executor;

    public CancellableCompleteHandler(Executor executor, OnCompleteListener<TResult> listener) {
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
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                synchronized (lock) {
                    if (listener != null) {
                        listener.onComplete(task);
                    }
                }
            }
        });
    }
}
