package com.renbezo.core;

import com.ptg.adsdk.lib.model.AdSlot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class ChainedAdSlot extends BaseAdSlot implements AdSourceInfo {
    private int sourceId;
    private int sourceType;
    private final Set<SlotEvent> listeners = new LinkedHashSet();
    private final AdSourceInfo<?> parentLoader;
    private String uuid;
    private final ObserverRegistry registry;
    private WeakReference<AdSlot> slotRef;

    public ChainedAdSlot(AdSourceInfo<?> adSourceInfo, AdSlot adSlot) {
        this(adSourceInfo, adSlot, new ObserverRegistry());
    }

    private ChainedAdSlot(AdSourceInfo<?> adSourceInfo, AdSlot adSlot, ObserverRegistry observerRegistry) {
        super((byte) 0);
        this.parentLoader = adSourceInfo;
        this.uuid = UUID.randomUUID().toString();
        this.registry = observerRegistry;
        if (adSlot != null) {
            adSlot.write(this);
        }
        this.slotRef = new WeakReference(adSlot);
        observerRegistry.attach(adSourceInfo, this);
    }

    private ChainedAdSlot copyTo(ChainedAdSlot slot) {
        slot.uuid = this.uuid;
        slot.slotRef = this.slotRef;
        slot.listeners.clear();
        slot.listeners.addAll(this.listeners);
        slot.sourceId = this.sourceId;
        slot.sourceType = this.sourceType;
        return slot;
    }

    // Records an event only once, then forwards it to every attached observer.
    public final ChainedAdSlot addEvent(SlotEvent event) {
        boolean newItem;
        synchronized (this.listeners) {
            boolean containsEvent = this.listeners.contains(event);
            newItem = false;
            if (!containsEvent) {
                newItem = this.listeners.add(event);
            }
        }
        if (newItem) {
            if (event instanceof SourceTypeEvent) {
                this.sourceType = event.sourceType;
            }
            if (event instanceof SourceIdEvent) {
                this.sourceId = event.sourceId;
            }
            ObserverRegistry registry = this.registry;
            List<AdSourceInfo> orderedObservers = new ArrayList<>();
            synchronized (registry.attachedObservers) {
                orderedObservers.addAll(registry.attachedObservers.keySet());
            }
            for (AdSourceInfo dest : orderedObservers) {
                dest.accept(event);
            }
            this.registry.notifyObservers(event);
        }
        return this;
    }

    @Override
    public final int getSourceId() {
        return this.sourceId;
    }

    @Override
    public final int getSourceType() {
        return this.sourceType;
    }

    @Override
    public final AdSlot createCustomerAdSlot(AdItem2 item) {
        AdSlot adSlot = super.createCustomerAdSlot(item);
        ChainedAdSlot slot = new ChainedAdSlot(this.parentLoader, adSlot, this.registry);
        copyTo(slot);
        return slot;
    }

    @Override
    public final String getId() {
        return this.uuid;
    }

    @Override
    public final Object getReference() {
        return getSlot();
    }

    public final AdSlot getSlot() {
        return this.slotRef.get();
    }

    @Override
    public final ObserverRegistry getRegistry() {
        return this.registry;
    }

    @Override
    public final AdSourceInfo accept(SlotEvent event) {
        return addEvent(event);
    }

    @Override
    public final AdSlot write(AdSlot adSlot) {
        super.write(adSlot);
        if (adSlot instanceof ChainedAdSlot) {
            copyTo((ChainedAdSlot) adSlot);
        }
        return adSlot;
    }

    private void captureState(SlotEvent event) {
        if (event instanceof SourceTypeEvent) {
            this.sourceType = event.sourceType;
        }
        if (event instanceof SourceIdEvent) {
            this.sourceId = event.sourceId;
        }
    }
}
