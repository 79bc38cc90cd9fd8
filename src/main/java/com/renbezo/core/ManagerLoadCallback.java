/*
 * Turns a loaded class into the host's ad manager. onLoad builds the class through its public
 * no-argument constructor and stores it in owner.adManager. It falls back to OtherManager when the
 * class is null or construction throws, then initializes whichever manager it ended up with.
 */
package com.renbezo.core;

import android.content.Context;

import com.ptg.adsdk.lib.PtgSDKConfig;
import com.ptg.adsdk.lib.helper.imp.OtherManager;

import java.lang.reflect.Constructor;

final class ManagerLoadCallback implements LoadCallback {

    final AdManagerHost owner;
    final Context context;
    final PtgSDKConfig config;

    public ManagerLoadCallback(AdManagerHost owner, Context context, PtgSDKConfig config) {
        this.owner = owner;
        this.context = context;
        this.config = config;
    }

    @Override
    public void onLoad(Object result) {
        Class<?> clazz = ((Class<?>) result);

        try {
            if (clazz != null) {
                Constructor<?> managerInitMethod = clazz.getConstructor();
                owner.adManager =  (AdManager) managerInitMethod.newInstance();
            } else {
                owner.adManager = new OtherManager();
            }
        } catch (Exception exp) {
            owner.adManager = new OtherManager();
        }

        // This runs after every branch, so each onLoad initializes exactly one manager: the loaded
        // one or the fallback.
        owner.adManager.init(context, config);
    }
}
