package com.pelrelio.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's services; a service that offers no binding gets null.
 */
public abstract class BaseService extends Service {
    /**
     * Returning null means no client gets a binder; a subclass that allows binding overrides this.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
