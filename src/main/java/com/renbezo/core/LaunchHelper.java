/*
 * Creates a launch handler, preferring a dynamically loaded implementation of LaunchInterface and
 * falling back to the bundled LaunchManger. It then forwards launch data and activity lifecycle
 * calls to that handler. The first constructor passes a context, an intent and two launch flags.
 * The second passes an ad slot and an event, then the activity. The lifecycle methods do nothing
 * while launchInterface is null, which holds until onLoad has run and again after onDestroy.
 */
package com.renbezo.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ptg.adsdk.lib.helper.imp.LaunchManger;
import com.ptg.adsdk.lib.helper.interfaces.LaunchInterface;
import com.ptg.adsdk.lib.model.AdSlot;

import java.lang.reflect.Constructor;

public final class LaunchHelper {
    public static final String ADVERT_INFO_KEY = "advertInfo";
    public static final String TAG = "PtgLaunchHelperTag";
    public LaunchInterface launchInterface;

    // The launch manager class is loaded dynamically; the bundled one is used when that fails
    public LaunchHelper(Context context, Intent intent, boolean isFirstOrFour, boolean isWarmLaunch) {
        ClassLoaderManager.get(ClassLoaderUtil.resolveClassName("LaunchManger"), new LoadCallback() {
            @Override
            public final void onLoad(Object clazz) {
                Class<?> cls = (Class<?>) clazz;
                try {
                    if (cls != null) {
                        // The loaded class needs a public no-argument constructor and must
                        // implement LaunchInterface; otherwise getConstructor or the cast throws
                        // and the catch uses LaunchManger.
                        Constructor constructor = cls.getConstructor();
                        launchInterface = (LaunchInterface) constructor.newInstance();
                    } else {
                        launchInterface = new LaunchManger();
                    }
                } catch (Exception e) {
                    launchInterface = new LaunchManger();
                }
                // The handler is called only inside onLoad, after it has been chosen, so the
                // launch starts whenever the loader delivers the class.
                launchInterface.hPtj(context, intent, isFirstOrFour, isWarmLaunch);
            }
        });
    }

    public LaunchHelper(final Activity activity, final AdSlot slot, final AdEvent event) {
        // Chooses the handler the same way as the first constructor, then passes slot and event to
        // iD before handing the activity to iV and then hJ.
        ClassLoaderManager.get(ClassLoaderUtil.resolveClassName("LaunchManger"), new LoadCallback() {
            @Override
            public final void onLoad(Object clazz) {
                Class<?> cls = (Class<?>) clazz;
                try {
                    if (cls != null) {
                        Constructor constructor = cls.getConstructor();
                        launchInterface = (LaunchInterface) constructor.newInstance();
                    } else {
                        launchInterface = new LaunchManger();
                    }
                } catch (Exception e) {
                    launchInterface = new LaunchManger();
                }
                launchInterface.iD(slot, event);
                launchInterface.iV(activity);
                launchInterface.hJ(activity);
            }
        });
    }

    private void onStart(Activity activity) {
        if (launchInterface != null) {
            launchInterface.oS(activity);
        }
    }

    private void onPause(Activity activity) {
        if (launchInterface != null) {
            launchInterface.oP(activity);
        }
    }

    private void onResume(Activity activity) {
        if (launchInterface != null) {
            launchInterface.oR(activity);
        }
    }

    /**
     * Nulling the field after oD turns later lifecycle calls into no-ops and releases the handler.
     */
    private void onDestroy(Activity activity) {
        if (launchInterface != null) {
            launchInterface.oD(activity);
            launchInterface = null;
        }
    }
}
