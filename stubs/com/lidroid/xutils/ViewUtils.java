package com.lidroid.xutils;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * Stands in for xUtils' ViewUtils: sets an activity's @ContentView layout and fills its
 * @ViewInject fields with the views of those ids.
 */
public class ViewUtils {
    public static void inject(Activity activity) {
        ContentView content = activity.getClass().getAnnotation(ContentView.class);
        if (content != null) {
            activity.setContentView(content.value());
        }
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject != null) {
                    try {
                        field.setAccessible(true);
                        field.set(activity, activity.findViewById(inject.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
