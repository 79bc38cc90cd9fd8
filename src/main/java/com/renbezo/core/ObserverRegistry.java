/*
 * Keeps two weak-keyed sets of AdSourceInfo observers and fans events out to them. The observers
 * map is filled through addObserver when another registry's attach names this one's owner as
 * parent, and notifyObservers sends events to it. The attachedObservers map records what this
 * registry attached itself. Keys are weak, so an observer nothing else references drops out
 * without explicit removal. Dispatch copies the keys under the map's lock and calls update outside
 * it, so a callback can change the map without disturbing the loop.
 */
package com.renbezo.core;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 以弱引用登记观察者，并向其分发事件
 */
public final class ObserverRegistry {
    private WeakReference<AdSourceInfo<?>> ownerRef;

    private final Map<AdSourceInfo<?>, Subscription> observers = new WeakHashMap<>();

    final Map<AdSourceInfo<?>, Subscription> attachedObservers = new WeakHashMap<>();

    private void notifyAttached(ObserverEvent event) {
        List<AdSourceInfo<?>> list = new ArrayList<>();
        synchronized (attachedObservers) {
            list.addAll(attachedObservers.keySet());
        }

        for (AdSourceInfo<?> observer : list) {
            observer.update(event);
        }
    }

    private void addObserver(AdSourceInfo<?> observer) {
        if (observer == null) {
            return;
        }
        synchronized (observers) {
            if (!observers.containsKey(observer)) {
                observers.put(observer, new Subscription());
            }
        }
    }

    /**
     * 将事件分发给已登记的观察者
     *
     * @param event 加载事件
     */
    public final void notifyObservers(ObserverEvent event) {
        List<AdSourceInfo<?>> list = new ArrayList<>();
        synchronized (observers) {
            list.addAll(observers.keySet());
        }

        for (AdSourceInfo<?> observer : list) {
            observer.update(event);
        }
    }

    public final void attach(AdSourceInfo<?> parent, AdSourceInfo<?> observer) {
        // A registry binds to the first parent it sees. While that parent is still reachable,
        // attach with any other parent returns without registering anything. Because ownerRef is
        // only assigned when null, a collected parent leaves the cleared reference in place.
        if (ownerRef != null && ownerRef.get() != null && ownerRef.get() != parent) {
            return;
        }
        if (ownerRef == null) {
            ownerRef = new WeakReference<>(parent);
        }

        // The observer goes into the parent's own registry, so it receives that registry's
        // notifyObservers events.
        if (parent != null && parent.getObserverRegistry() != null) {
            parent.getObserverRegistry().addObserver(observer);
        }

        synchronized (attachedObservers) {
            if (!attachedObservers.containsKey(observer)) {
                attachedObservers.put(observer, new Subscription());
            }
        }
    }

    public static final class Subscription {
        long createdAt;

    }

}
