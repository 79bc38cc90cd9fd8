/*
 * Handles messages for a target object that it holds only through a weak reference, so a pending
 * message does not keep the target from being collected. A message is dispatched only while the
 * target still exists and, if it implements Liveness, reports itself active. Any exception thrown
 * during dispatch or handling is logged and swallowed. Both entry points are final, so subclasses
 * react through the onHandled and onDispatched hooks, which receive the target.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {

    /**
     * Public and non-final, so outside code can replace or read it; isAlive tolerates a null
     * reference.
     */
    public WeakReference<T> reference;

    public WeakHandler(T reference) {
        super();
        this.reference = new WeakReference<>(reference);
    }

    public WeakHandler(T reference, Looper looper) {
        super(looper);
        this.reference = new WeakReference<>(reference);
    }

    public WeakHandler(T reference, Looper looper, Callback callback) {
        super(looper, callback);
        this.reference = new WeakReference<>(reference);
    }

    /**
     * Returns false when the reference or its target is gone, the target's isActive() result when
     * it is a Liveness, and true otherwise.
     */
    public static <T> boolean isAlive(WeakReference<T> reference) {
        if (reference == null) return false;
        if (reference.get() == null) return false;
        T tar = reference.get();
        if (tar instanceof Liveness)
            return ((Liveness) tar).isActive();
        return true;
    }

    public T getReference() {
        // May return null once the target has been collected.
        return this.reference.get();
    }

    /**
     * Runs after the base handleMessage, which does nothing by default, so overriding this is how
     * a subclass handles messages.
     */
    public void onHandled(T reference, Message msg) {
    }

    /**
     * Runs after the whole dispatch, including any message callback or constructor callback the
     * base class used instead of handleMessage.
     */
    public void onDispatched(T reference, Message msg) {
    }

    @Override
    public final void dispatchMessage(Message msg) {
        try {
            // The target is checked before dispatch and checked again inside handleMessage,
            // because the base dispatch calls it.
            if (isAlive(this.reference)) {
                super.dispatchMessage(msg);
                this.onDispatched(this.getReference(), msg);
            }
        } catch (Exception e) {
            Log.e("WeakHandler", "Error while dispatching message", e);
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            if (isAlive(this.reference)) {
                super.handleMessage(msg);
                this.onHandled(this.getReference(), msg);
            }
        } catch (Exception e) {
            Log.e("WeakHandler", "Error while handling message", e);
        }
    }
}
