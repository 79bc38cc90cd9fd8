/*
 * Keeps an ordered pool of ads that callers add, peek, poll or copy, with a listener list. Before
 * init() runs, add() stores non-null ads in pendingAds and logs an error. After init(), add()
 * appends to readyAds and calls notifyListeners(). readyAds and listeners each use their own list
 * as the lock, and no method holds both locks at once.
 */
package com.renbezo.core;

import com.ptg.adsdk.lib.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告池。初始化完成前加入的广告暂存于 pendingAds；完成后加入 readyAds 并通知监听器。
 */
public final class AdPool implements AdPoolSource
{
    /**
     * Receives non-null ads added before initialization, under its own lock; no shown method reads
     * it.
     */
    final List<Ad> pendingAds = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * FIFO queue: add appends at the end, while peekReadyAd and poll both work on index 0.
     */
    final List<Ad> readyAds = new ArrayList<>();
    final AtomicBoolean initialized = new AtomicBoolean();
    private volatile boolean initRequested = false;

    public AdPool()
    {
    }

    @Override
    public final Ad peekReadyAd()
    {
        Ad ad;
        synchronized (readyAds) {
            if (!readyAds.isEmpty()) {
                ad = readyAds.get(0);
            } else {
                ad = null;
            }
        }
        return ad;
    }

    @Override
    public final void init()
    {
        // A second call returns early because initRequested is volatile and already true; the
        // compareAndSet then flips initialized from false to true once.
        if (initRequested || initialized.get()) return;
        initRequested = true;
        initialized.compareAndSet(false, true);
    }

    @Override
    public final List<Ad> getAllReadyAds()
    {
        // Copies the list under the lock, so later add or poll calls don't change the list
        // returned to the caller.
        List<Ad> list = new ArrayList<>();
        synchronized (readyAds) {
            list.addAll(readyAds);
            return list;
        }
    }

    @Override
    public final boolean isEmpty()
    {
        final boolean z;
        synchronized (readyAds) {
            z = readyAds.isEmpty();
        }
        return z;
    }

    @Override
    public final Ad poll()
    {
        Ad removed = null;
        boolean poll = false;
        // On an empty pool, poll returns null and skips notification; notification runs after the
        // lock is released.
        synchronized (readyAds) {
            if (!readyAds.isEmpty()) {
                poll = true;
                removed = readyAds.remove(0);
            }
        }
        if (poll) {
            notifyListeners();
        }
        return removed;
    }

    @Override
    public final void removeListener(Listener listener)
    {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public final void addListener(Listener listener)
    {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public final void add(Ad ad)
    {
        boolean z = false;
        // After initialization a null ad leaves z false, so nothing is stored and nothing is
        // notified.
        if (initialized.get()) {
            if (ad != null) {
                synchronized (readyAds) {
                    readyAds.add(ad);
                    z = true;
                }
            }
            if (z) {
                notifyListeners();
                return;
            }
            return;
        }
        synchronized (pendingAds) {
            if (ad != null) {
                pendingAds.add(ad);
            }
        }
        Logger.e("AdPool 初始化未完成");
    }

    public final void notifyListeners()
    {
        // Each list is copied under its own lock, so the loop runs without holding either lock.
        List clonedListeners = new ArrayList();
        List clonedReadyAds = new ArrayList();
        synchronized (listeners) {
            clonedListeners.addAll(listeners);
        }
        synchronized (readyAds) {
            clonedReadyAds.addAll(readyAds);
        }
        for (int i = 0, size = clonedListeners.size(); i < size; i++) {
            clonedListeners.get(i);
        }
    }

}
