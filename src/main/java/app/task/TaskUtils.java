/*
 * Task helpers. await reads an already-finished task; checkNotMainThread rejects calls on the main
 * Looper's thread; callAsync runs a Callable on an executor and completes a TaskCompletionSource
 * with its value or exception; BlockingListener releases a latch on either outcome.
 */
package app.task;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import tasks.OnFailureListener;
import tasks.OnSuccessListener;
import tasks.Task;
import tasks.TaskCompletionSource;

public final class TaskUtils {
    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException {
        // Does not wait: a task that is not yet successful throws at once, wrapping whatever
        // getException returns.
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }

    public static void checkNotMainThread(String errorMessage) {
        Looper myLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        // Threads without a Looper get null from myLooper(), which differs from the main Looper,
        // so they pass.
        if (myLooper == mainLooper) {
            throw new IllegalStateException(errorMessage);
        }
    }

    public final <TResult> Task<TResult> callAsync(Executor executor, final Callable<TResult> callable) {
        final TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        try {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                        source.setResult(callable.call());
                    } catch (Exception e) {
                        source.setException(e);
                    }
                }
            });
        } catch (Exception e) {
            // If the executor itself throws on execute, the returned task fails with that
            // exception instead of never completing.
            source.setException(e);
        }
        return source.getTask();
    }

    public static final class BlockingListener<TResult> implements OnFailureListener, OnSuccessListener<TResult> {
        public final CountDownLatch latch = new CountDownLatch(1);

        @Override
        public final void onFailure(Exception exception) {
            latch.countDown();
        }

        @Override
        public final void onSuccess(TResult result) {
            latch.countDown();
        }
    }
}
