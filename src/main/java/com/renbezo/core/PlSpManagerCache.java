/*
 * Keeps one PlSpManager per subclass, created on first request by reflection through a constructor
 * taking a Context, and reused on later calls.
 */
package com.renbezo.core;

import android.content.Context;

import com.ptg.adsdk.inner.utils.PlSpManager;

import java.util.HashMap;

public class PlSpManagerCache {
    private static volatile HashMap<Class<? extends PlSpManager>, PlSpManager> instanceCache = new HashMap<>();

    /**
     * A null context returns null without touching the cache; the instance keeps the context of
     * the first successful call.
     */
    public static PlSpManager getOrCreateManager(Context context, Class<? extends PlSpManager> cls) {
        if (context == null) {
            return null;
        }
        PlSpManager plSpManager = instanceCache.get(cls);
        if (plSpManager == null) {
            // Checked again under the class lock so that two threads missing at once create only
            // one instance.
            synchronized (PlSpManagerCache.class) {
                plSpManager = instanceCache.get(cls);
                if (plSpManager == null) {
                    try {
                        plSpManager = cls.getConstructor(Context.class).newInstance(context);
                        instanceCache.put(cls, plSpManager);
                    } catch (Throwable e) {
                        // Nothing is cached on failure, so a later call tries again.
                        throw new RuntimeException("can not instantiate class:" + cls, e);
                    }
                }
            }
        }
        return plSpManager;
    }
}
