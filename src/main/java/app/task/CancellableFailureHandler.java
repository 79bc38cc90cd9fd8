/*
 * Adapts an OnFailureListener into a CompletionCallback that posts only failures to the given
 * executor, handing over task.getException(); cancel() clears the listener under the lock the
 * posted runnable also takes.
 */
package app.task;

import java.util.concurrent.Executor;

import tasks.CompletionCallback;
import tasks.OnFailureListener;
import tasks.Task;

public final class CancellableFailureHandler<TResult> implements CompletionCallback<TResult> {
    public final Object lock = new Object();
    public OnFailureListener listener;
    public Executor executor;

    public CancellableFailureHandler(Executor executor, OnFailureListener listener) {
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
        // Successful and canceled tasks are both dropped here, so only a task that ended with an
        // error reaches onFailure.
        if (task.isSuccessful() || task.isCanceled()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                synchronized (lock) {
                    if (listener != null) {
                        listener.onFailure(task.getException());
                    }
                }
            }
        });
    }
}
