/*
 * Gives EventBus its Android main-thread support: the main thread is whichever thread runs the
 * main Looper, and main-thread events are posted through a HandlerPoster bound to that Looper.
 */
package app.platform;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Poster;
import org.greenrobot.eventbus.MainThreadSupport;
import org.greenrobot.eventbus.HandlerPoster;

public class AndroidPlatform implements  MainThreadSupport {

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }


    @Override
    public Poster createPoster(EventBus eventContext) {
        return new HandlerPoster(eventContext, Looper.getMainLooper(), 10);
    }

}
