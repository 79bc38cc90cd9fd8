/*
 * Keeps per-ad state and callbacks keyed by ad id in six concurrent maps, shared through one
 * lazily created instance. Register methods fill the maps. Notify methods look up what is stored
 * for an id and forward one event to it, and removeAd clears the id from every map. Every method
 * ignores a null or empty id, and a notify call for an id with no stored listener does nothing, so
 * events arriving after removal are dropped.
 */
package com.renbezo.core;

import android.text.TextUtils;

import com.ptg.adsdk.lib.core.model.AdErrorImpl;
import com.ptg.adsdk.lib.interf.PtgInteractionAd;
import com.ptg.adsdk.lib.interf.PtgVideoAdListener;
import com.ptg.adsdk.lib.model.AdSlot;
import com.ptg.ptgapi.activity.PtgInteractionPortraitActivity;

import java.util.concurrent.ConcurrentHashMap;

public class AdCallbackRegistry {
    private static AdCallbackRegistry instance;
    public final ConcurrentHashMap<String, AdEntry> adEntries = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, AdEvent> adEvents = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, AdSlot> adSlots = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, PtgInteractionAd.AdInteractionListener> interactionListeners = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, PtgVideoAdListener> videoListeners = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, PtgInteractionPortraitActivity.CloseListener> portraitCallbacks = new ConcurrentHashMap<>();

    private AdCallbackRegistry() {}

    /**
     * Creates the instance on first call; the null check is repeated inside the class lock so two
     * threads that both pass the outer check still build only one registry.
     */
    public static AdCallbackRegistry getInstance() {
        if (instance == null) {
            synchronized (AdCallbackRegistry.class) {
                if (instance == null) {
                    instance = new AdCallbackRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * The first registration for an id wins: putIfAbsent leaves existing values in place, so
     * registering again under the same id does not replace the entry, event or slot.
     * ConcurrentHashMap rejects null values, so each of the three must be non-null or the put
     * throws.
     */
    private void registerAd(String adId, AdEntry adEntry, AdEvent adEvent, AdSlot adSlot) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        adEntries.putIfAbsent(adId, adEntry);
        adEvents.putIfAbsent(adId, adEvent);
        adSlots.putIfAbsent(adId, adSlot);
    }

    /**
     * Unlike registerAd, the latest listener for an id replaces any earlier one, because put
     * overwrites the existing mapping; a null listener throws from put.
     */
    private void registerInteractionListener(String adId, PtgInteractionAd.AdInteractionListener listener) {
        if (TextUtils.isEmpty(adId)) return;
        if (interactionListeners.contains(adId)) {
            interactionListeners.remove(adId);
        }
        interactionListeners.put(adId, listener);
    }

    /**
     * Same replace-on-register rule as for interaction listeners, applied to video listeners.
     */
    private void registerVideoListener(String adId, PtgVideoAdListener listener) {
        if (TextUtils.isEmpty(adId)) return;
        if (videoListeners.contains(adId)) {
            videoListeners.remove(adId);
        }
        videoListeners.put(adId, listener);
    }

    /**
     * Same replace-on-register rule again, for the portrait activity's close callback.
     */
    private void registerPortraitCallback(String adId, PtgInteractionPortraitActivity.CloseListener callback) {
        if (TextUtils.isEmpty(adId)) return;
        if (portraitCallbacks.contains(adId)) {
            portraitCallbacks.remove(adId);
        }
        portraitCallbacks.put(adId, callback);
    }

    private AdEntry getAdEntry(String adId) {
        if (TextUtils.isEmpty(adId)) return null;
        return adEntries.get(adId);
    }

    /**
     * Returns the AdEvent stored by registerAd, or null for an empty id or one never registered.
     */
    private AdEvent getAdSession(String adId) {
        if (TextUtils.isEmpty(adId)) return null;
        return adEvents.get(adId);
    }

    private AdSlot getAdSlot(String adId) {
        if (TextUtils.isEmpty(adId)) return null;
        return adSlots.get(adId);
    }

    /**
     * Each notify method looks up the listener under the id and calls it directly, so the listener
     * runs on whatever thread reported the event.
     */
    private void notifyAdShow(String adId) {
        if (TextUtils.isEmpty(adId)) return;
        PtgInteractionAd.AdInteractionListener listener = interactionListeners.get(adId);
        if (listener != null) listener.onAdShow();
    }

    private void notifyAdDismiss(String adId) {
        if (TextUtils.isEmpty(adId)) return;
        PtgInteractionAd.AdInteractionListener listener = interactionListeners.get(adId);
        if (listener != null) listener.onAdDismiss();
    }

    private void notifyVideoStart(String adId) {
        if (TextUtils.isEmpty(adId)) return;
        PtgVideoAdListener listener = videoListeners.get(adId);
        if (listener != null) listener.onVideoStart();
    }

    private void notifyVideoPause(String adId) {
        if (TextUtils.isEmpty(adId)) return;
        PtgVideoAdListener listener = videoListeners.get(adId);
        if (listener != null) listener.onVideoPause();
    }

    private void notifyVideoResume(String adId) {
        if (TextUtils.isEmpty(adId)) return;
        PtgVideoAdListener listener = videoListeners.get(adId);
        if (listener != null) listener.onVideoResume();
    }

    /**
     * Passes the fixed code 50025 to the listener, with errorMsg forwarded unchanged as the
     * message.
     */
    public final void notifyVideoError(String adId, String errorMsg) {
        if (TextUtils.isEmpty(adId)) return;
        PtgVideoAdListener listener = videoListeners.get(adId);
        if (listener != null) listener.onVideoError(50025, errorMsg);
    }

    private void notifyVideoComplete(String adId) {
        if (TextUtils.isEmpty(adId)) return;
        PtgVideoAdListener listener = videoListeners.get(adId);
        if (listener != null) listener.onVideoComplete();
    }

    /**
     * Progress and duration are forwarded as given, with no range or ordering check here.
     */
    private void notifyVideoProgress(String adId, long progress, long duration) {
        if (TextUtils.isEmpty(adId)) return;
        PtgVideoAdListener listener = videoListeners.get(adId);
        if (listener != null) listener.onVideoProgressUpdate(progress, duration);
    }

    public final void notifyAdClick(String adId) {
        if (TextUtils.isEmpty(adId)) return;
        PtgInteractionAd.AdInteractionListener listener = interactionListeners.get(adId);
        if (listener != null) listener.onAdClicked();
    }

    /**
     * The error object is built only when a listener exists; platformCode and code are both 50007,
     * str becomes platformMessage and message is a fixed text, so the listener reads the specific
     * cause from platformMessage.
     */
    public final void notifyRenderError(String adId, String str) {
        if (TextUtils.isEmpty(adId)) return;
        PtgInteractionAd.AdInteractionListener listener = interactionListeners.get(adId);
        if (listener != null) {
            AdErrorImpl adError = new AdErrorImpl();
            adError.platform = "ptgapi";
            adError.platformCode = 50007;
            adError.platformMessage = str;
            adError.code = 50007;
            adError.message = "渲染失败！";
            listener.onRenderError(adError);
        }
    }

    private void notifyPortraitClose(String adId) {
        if (TextUtils.isEmpty(adId)) return;
        PtgInteractionPortraitActivity.CloseListener callback = portraitCallbacks.get(adId);
        if (callback != null) callback.onClose();
    }

    /**
     * Removing an id with no stored callback leaves the map unchanged.
     */
    private void removePortraitCallback(String adId) {
        if (TextUtils.isEmpty(adId)) return;
        if (portraitCallbacks.containsKey(adId)) {
            portraitCallbacks.remove(adId);
        }
    }

    /**
     * Clears the id from all six maps, listeners included, so any later notify for it finds
     * nothing and returns. Until this runs, the singleton keeps the listeners reachable.
     */
    public final void removeAd(String adId) {
        if (TextUtils.isEmpty(adId)) return;

        adEntries.remove(adId);
        adEvents.remove(adId);
        adSlots.remove(adId);
        interactionListeners.remove(adId);
        videoListeners.remove(adId);
        portraitCallbacks.remove(adId);
    }
}
