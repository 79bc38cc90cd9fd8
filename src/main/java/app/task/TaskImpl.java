/*
 * Task completed once, by setResult or setException, with all state except the volatile cancelled
 * flag guarded by lock. Each addOn*Listener wraps its listener in a Cancellable handler and passes
 * it to addListener. Before completion the handler is queued; after completion it is invoked at
 * once on the caller's thread. Completion calls every queued handler while still holding lock, and
 * each handler then posts its own listener call to its executor.
 */
package app.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import tasks.CompletionCallback;
import tasks.DefaultExecutors;
import tasks.OnCompleteListener;
import tasks.OnFailureListener;
import tasks.OnSuccessListener;
import tasks.Task;

public final class TaskImpl<TResult> extends Task<TResult> {
    public final Object lock = new Object();
    public boolean completed;
    public List<CompletionCallback<TResult>> listeners = new ArrayList<>();
    public volatile boolean cancelled;
    public TResult result;
    public Exception exception;

    @Override
    public final Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // The one-argument overloads use DefaultExecutors.defaultExecutor() for delivery.
        return addOnCompleteListener(DefaultExecutors.defaultExecutor(), listener);
    }

    @Override
    public final Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(DefaultExecutors.defaultExecutor(), listener);
    }

    @Override
    public final Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        return addOnSuccessListener(DefaultExecutors.defaultExecutor(), listener);
    }

    @Override
    public final Exception getException() {
        synchronized (this.lock) {
            return this.exception;
        }
    }

    @Override
    public final TResult getResult() {
        synchronized (this.lock) {
            if (this.exception != null) {
                // A stored exception is rethrown wrapped in RuntimeException; before completion
                // the result field is still null, so null is returned.
                throw new RuntimeException(this.exception);
            }
            Object obj = this.result;
            return (TResult) obj;
        }
    }

    @Override
    public final boolean isCanceled() {
        return this.cancelled;
    }

    @Override
    public final boolean isComplete() {
        boolean z;
        synchronized (this.lock) {
            z = this.completed;
        }
        return z;
    }

    @Override
    public final boolean isSuccessful() {
        boolean z;
        synchronized (this.lock) {
            // Requires completed, not canceled and no stored exception, so setException(null)
            // would complete the task as successful.
            z = this.completed && !isCanceled() && this.exception == null;
        }
        return z;
    }

    public final Task<TResult> addListener(CompletionCallback<TResult> listener) {
        boolean isComplete;
        synchronized (this.lock) {
            // isComplete() takes lock again, which Java monitors allow; checking and adding in one
            // block means a completion cannot slip between them and leave the handler never
            // called.
            isComplete = isComplete();
            if (!isComplete) {
                this.listeners.add(listener);
            }
        }
        if (!isComplete) {
            return this;
        }
        listener.onComplete(this);
        return this;
    }

    public final void setException(Exception exception) {
        synchronized (this.lock) {
            // First completion wins: setResult(a) followed by setException(e) keeps a, and the
            // task stays successful.
            if (this.completed) {
                return;
            }
            this.completed = true;
            this.exception = exception;
            this.lock.notifyAll();
            // Handlers run while lock is held; each one only posts to an executor here.
            notifyListeners();
        }
    }

    public final void setResult(TResult result) {
        synchronized (this.lock) {
            if (this.completed) {
                return;
            }
            this.completed = true;
            this.result = result;
            this.lock.notifyAll();
            notifyListeners();
        }
    }

    public final Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        return addListener(new CancellableCompleteHandler<>(executor, listener));
    }

    public final Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return addListener(new CancellableFailureHandler<>(executor, listener));
    }

    public final Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<TResult> listener) {
        return addListener(new CancellableSuccessHandler<>(executor, listener));
    }

    public final void notifyListeners() {
        synchronized (this.lock) {
            for (CompletionCallback<TResult> listener : this.listeners) {
                try {
                    listener.onComplete(this);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
            // Dropping the list works because completed is already true, so addListener never adds
            // to it again.
            this.listeners = null;
        }
    }
}
