package app.platform;

import android.os.Looper;

import eventbus.EventContext;
import eventbus.EventPoster;
import eventbus.ExecutionPlatform;
import eventbus.HandlerExecutor;

/**
 * Ties event delivery to the Android main thread.
 */
public class AndroidPlatform implements  ExecutionPlatform {

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }


    @Override
    public EventPoster createPoster(EventContext eventContext) {
        // Events go through the main looper whatever thread posts them.
        return new HandlerExecutor(eventContext, Looper.getMainLooper(), 10);
    }

}
