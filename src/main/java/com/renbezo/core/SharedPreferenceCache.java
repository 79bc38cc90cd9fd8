/*
 * Caches one PLAbsSharedPreference instance per subclass. Each instance is built reflectively
 * through its Context constructor on first request and returned from the map on every later
 * request.
 */
package com.renbezo.core;

import android.content.Context;

import com.fo.compat.utils.pl.utils.sputils.PLAbsSharedPreference;

import java.util.HashMap;

public class SharedPreferenceCache {
    /**
     * The volatile modifier covers only the map reference. Entries are written only while holding
     * the SharedPreferenceCache class lock.
     */
    private volatile static HashMap<Class<? extends PLAbsSharedPreference>, PLAbsSharedPreference> preferenceCache = new HashMap<>();

    /**
     * 按类型获取并缓存sharedpreference实例，创建时加锁
     *
     * @return PLAbsSharedPreference
     * @params [context, clazz]
     * <br>context：上下文
     * <br>Class<? extends PLAbsSharedPreference>：sharedPreference的类型
     */

    public static PLAbsSharedPreference getPreference(Context context, Class<? extends PLAbsSharedPreference> clazz) {
        // A null context returns null and creates nothing, even when an instance for clazz is
        // already cached.
        if (context == null) {
            return null;
        }
        PLAbsSharedPreference obj = preferenceCache.get(clazz);
        if (obj == null) {
            synchronized (SharedPreferenceCache.class) {
                // Checked again under the lock, so two threads that both saw null still create
                // only one instance per class.
                obj = preferenceCache.get(clazz);
                if (obj == null) {
                    try {
                        obj = clazz.getConstructor(Context.class).newInstance(context);
                    } catch (Throwable e) {
                        // Any construction failure, including the lack of a public Context
                        // constructor, becomes an unchecked exception. Nothing is cached in that
                        // case, so a later call tries again.
                        throw new RuntimeException("can not instantiate class:" + clazz, e);
                    }
                    preferenceCache.put(clazz, obj);
                }
            }
        }
        return obj;
    }
}
