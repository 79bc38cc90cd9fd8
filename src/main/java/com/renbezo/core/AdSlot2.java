/*
 * Holds one ad slot's settings (id, concurrency flag, timeout, max count and an interaction URL)
 * together with its AdItem2 list and the running sum of their weights. addItem keeps items and
 * totalWeight in step, and the private loadConfig fills the slot from a bundled asset parsed by
 * AdConfigParser2.
 */
package com.renbezo.core;

import com.ptg.adsdk.lib.PtgAdSdk;
import com.ptg.adsdk.lib.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class AdSlot2 {
    public int slotId;
    public List<AdItem2> items;
    public boolean concurrent;
    public int timeout;
    public int maxCount;
    String interactionAdvUrl;
    /**
     * Sum of the weights of items added through addItem; items put straight into the public items
     * list are not counted here.
     */
    int totalWeight = 0;

    public AdSlot2() {
        // The no-argument form leaves id, counts and timeout at zero and the URL empty, so callers
        // set the public fields afterwards.
        this(0, false, 0, "", 0);
    }

    public AdSlot2(int slotId, boolean concurrent, int maxCount, String url, int timeout) {
        this.slotId = slotId;
        this.concurrent = concurrent;
        this.interactionAdvUrl = url;
        this.maxCount = maxCount;
        this.timeout = timeout;
        items = new ArrayList<>();
    }

    // Reads the bundled config and adds only its first item
    private void loadConfig() {
        try {
            // The asset text goes through StringCodec.decode before JSON parsing; any read, decode
            // or parse failure lands in the catch, is only logged, and leaves the slot unchanged.
            String raw = StringCodec.decode(AssetReader.read(PtgAdSdk.getContext(), "ptg/DB24A9A36C35B7A"));
            JSONObject json = new JSONObject(raw);

            AdConfigParser2 parser = new AdConfigParser2();
            parser.parse(json, null);

            for (AdItem2 item : parser.items) {
                this.addItem(item);
                return;
            }
        } catch (Exception e) {
            Logger.d(e.getMessage());
        }
    }

    private int getSlotId() {
        return slotId;
    }

    private List<AdItem2> getItems() {
        return items;
    }

    private String getInteractionAdvUrl() {
        return interactionAdvUrl;
    }

    private int getTimeout() {
        return timeout;
    }

    private void setMaxCount(int count) {
        maxCount = count;
    }

    private boolean isConcurrent() {
        return concurrent;
    }

    private int getTimeoutSeconds() {
        return timeout;
    }

    private int getTotalWeight() {
        return totalWeight;
    }

    private int getMaxCount() {
        return maxCount;
    }

    /**
     * Example: adding items of weight 3 and then 5 makes totalWeight 8.
     */
    public final void addItem(AdItem2 item) {
        totalWeight += item.weight;
        items.add(item);
    }

    public final boolean isEmpty() {
        return items.isEmpty();
    }
}
