/*
 * Probes at runtime for Android pieces, answering with false or null for the failures it catches.
 * hasAndroidComponents reports whether AndroidComponentsImpl can be loaded by name,
 * createAndroidComponents builds one through its public no-argument constructor, and
 * isMainLooperAvailable calls Looper.getMainLooper reflectively.
 */
package app.platform;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.android.AndroidComponents;
import org.greenrobot.eventbus.android.AndroidComponentsImpl;

public class PlatformProbe {

    public static boolean hasAndroidComponents() {
        try {
            Class.forName(AndroidComponentsImpl.class.getName());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static AndroidComponents createAndroidComponents() {
        AndroidComponents components = null;
        try {
            // Catching Throwable also covers errors raised while loading the class, so any failure
            // here leaves components null.
            components = (AndroidComponents) AndroidComponentsImpl.class.getConstructor().newInstance();
        } catch (Throwable e) {
        }
        return components;
    }

    public static boolean isMainLooperAvailable() {
        boolean looperReturnsMainLooper = false;
        try {
            Class<?> looperClass = Class.forName("android.os.Looper");
            Method getMainLooperMethod = looperClass.getDeclaredMethod("getMainLooper");
            Object mainLooper = getMainLooperMethod.invoke(null);
            // A missing Looper class or method, or a null main looper, all leave the result false.
            if (mainLooper != null) {
                looperReturnsMainLooper = true;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        }
        return looperReturnsMainLooper;
    }


}
