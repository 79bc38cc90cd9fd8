package app.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * A WeakHandler on a new thread of its own: messages for the target are handled off the main
 * thread, by the given callback, while the target lives. The owner quits the looper when done.
 */
public class HandlerThreadHelper<T> extends WeakHandler<T> {

    /** Handles a message for the target; implementations override one of the two names. */
    public interface HandlerCallback<T> {
        /**
         * Each default forwards to or stands in for the other, so overriding either name works;
         * overriding neither handles nothing.
         */
        default boolean handleMessage(T target, Message msg) { return handleCallbackMessage(target, msg); }

        default boolean handleCallbackMessage(T target, Message msg) { return false; }
    }

    private HandlerThreadHelper(T target, HandlerThread thread, final HandlerCallback<T> callback) {
        super(target, thread.getLooper(), new Handler.Callback() {
            @Override
            @SuppressWarnings("unchecked")
            public boolean handleMessage(Message msg) {
                // With no callback, false hands the message to the Handler's own handleMessage.
                return callback != null
                        && callback.handleMessage(((HandlerThreadHelper<T>) msg.getTarget()).getReference(), msg);
            }
        });
    }

    public static <T> HandlerThreadHelper<T> create(T target, HandlerCallback<T> callback) {
        // Named after the target's class so the thread can be told apart in thread dumps.
        HandlerThread thread = new HandlerThread("Handler-" + target.getClass().getSimpleName());
        // Started before getLooper, which returns null for a thread that is not running.
        thread.start();
        return new HandlerThreadHelper<>(target, thread, callback);
    }

    public static <T> HandlerThreadHelper<T> create(T target) {
        return create(target, null);
    }

    public static <T> HandlerThreadHelper<T> createHandler(T target) { return create(target); }

    public static <T> HandlerThreadHelper<T> createCallbackHandler(T target, HandlerCallback<T> callback) { return create(target, callback); }

    public static <T> HandlerThreadHelper<T> createHandlerWithCallback(T target, HandlerCallback<T> callback) { return create(target, callback); }
}
