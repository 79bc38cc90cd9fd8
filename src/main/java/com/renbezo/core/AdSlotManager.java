/*
 * Keeps one process-wide registry that maps raw SDK ad slots to ChainedAdSlot wrappers, and maps
 * each wrapper to the AdInstance objects built for SDK ads loaded on it. getOrCreateAdInstance
 * resolves the wrapper first, then finds or records the instance, and also records the
 * ad-to-wrapper link that findInstanceByAd later follows. All three maps are WeakHashMaps, each
 * guarded by locking on the map itself, so an entry can disappear once its key is no longer
 * strongly held elsewhere.
 */
package com.renbezo.core;

import com.ptg.adsdk.lib.interf.PtgAd;
import com.ptg.adsdk.lib.model.AdSlot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class AdSlotManager {
   private static final AdSlotManager INSTANCE = new AdSlotManager(
      
   );
   /**
    * Keyed by wrapper; each list holds one instance per distinct ad in that slot, with ads
    * compared by identity.
    */
   private final Map<ChainedAdSlot, List<AdInstance>> slotAds = new WeakHashMap<>();
   private final Map<PtgAd, ChainedAdSlot> adToSlot = new WeakHashMap<>();
   /**
    * The value is a weak reference as well, so a wrapper held only here can be collected; the next
    * lookup for that slot then builds a fresh one.
    */
   private final Map<AdSlot, WeakReference<ChainedAdSlot>> slotToWrapper = new WeakHashMap<>();
   private final AdHelper wrapperFactory = new AdHelper();

   private AdSlotManager() {
   }

   public static AdSlotManager getInstance() {
      return INSTANCE;
   }

   /**
    * A ChainedAdSlot argument is first unwrapped to its inner slot. A new wrapper is created and
    * registered whenever no live one exists for that slot, even if a wrapper was passed in.
    * Otherwise a passed wrapper is returned as is. If the inner slot is null, the argument itself
    * comes back, or null if none was given.
    */
   public final ChainedAdSlot getOrCreateSlotWrapper(AdSlot slot) {
      ChainedAdSlot existing = null;
      if (slot instanceof ChainedAdSlot) {
         existing = (ChainedAdSlot)slot;
         slot = existing.getSlot();
      }

      synchronized (this.slotToWrapper) {
         WeakReference<ChainedAdSlot> ref = slot != null ? this.slotToWrapper.get(slot) : null;
         ChainedAdSlot registered = ref != null ? ref.get() : null;
         if (slot != null && registered == null) {
            existing = new ChainedAdSlot(this.wrapperFactory, slot);
            this.slotToWrapper.put(slot, new WeakReference<>(existing));
         } else if (slot != null && existing == null) {
            // reuse the wrapper created for this slot on an earlier call
            existing = registered;
         }
      }

      return existing;
   }

   public final AdInstance findInstanceByAd(PtgAd sdkAd) {
      if (sdkAd == null) {
         return null;
      } else {
         ChainedAdSlot wrapper;
         synchronized (this.adToSlot) {
            wrapper = this.adToSlot.get(sdkAd);
         }

         // Passing the stored wrapper works because getOrCreateSlotWrapper unwraps it back to its
         // raw slot.
         return wrapper != null ? this.getOrCreateAdInstance(wrapper, sdkAd) : null;
      }
   }

   public final AdInstance getOrCreateAdInstance(AdSlot rawSlot, PtgAd sdkAd) {
      if (rawSlot != null && sdkAd != null) {
         ChainedAdSlot wrapper = this.getOrCreateSlotWrapper(rawSlot);
         AdInstance found = null;
         // The cached list is copied under the lock so the identity search below can run without
         // holding slotAds.
         List<AdInstance> instances = new ArrayList<>();
         synchronized (this.slotAds) {
            List<AdInstance> cached = this.slotAds.get(wrapper);
            if (cached != null) {
               instances.addAll(cached);
            }
         }

         if (!instances.isEmpty()) {
            Iterator<AdInstance> iterator = instances.iterator();

            while(iterator.hasNext()) {
               AdInstance inst = iterator.next();
               if (inst.getAd() == sdkAd) {
                  found = inst;
                  break;
               }
            }
         }

         if (found == null) {
            AdInstance added = new AdInstance(wrapper, sdkAd);
            synchronized (this.slotAds) {
               List<AdInstance> cached = this.slotAds.get(wrapper);
               if (cached == null) {
                  cached = new ArrayList<>();
               }

               cached.add(added);
               // Putting the list back is needed when it was just created; for an existing list it
               // only re-stores the same object.
               this.slotAds.put(wrapper, cached);
            }

            synchronized (this.adToSlot) {
               this.adToSlot.put(sdkAd, wrapper);
               return added;
            }
         } else {
            return found;
         }
      } else {
         return null;
      }
   }
}
