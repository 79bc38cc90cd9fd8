package com.renbezo.core;

import com.ptg.adsdk.lib.model.AdSlot;
import com.ptg.adsdk.lib.model.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class NativeAdConverter2 extends BaseAdConverter {
    private final AdSlot slot;

    public NativeAdConverter2(AdSlot adSlot, AdEvent adEvent) {
        super(adEvent);
        this.slot = adSlot;
    }

    private AdRecord buildAd(AdEvent adEvent) {
        String str;
        String str2;
        String str3;
        String str4;
        try {
            ArrayList arrayList = new ArrayList();
            AppInfo appInfo = adEvent.appInfo;
            String str5 = "";
            if (appInfo != null) {
                if (adEvent.appInfo.getName() == null) {
                    str = str5;
                } else {
                    str = adEvent.appInfo.getName();
                }
                if (adEvent.appInfo.getPackage_name() == null) {
                    str2 = str5;
                } else {
                    str2 = adEvent.appInfo.getPackage_name();
                }
                if (adEvent.appInfo.getIcon_url() != null) {
                    str5 = adEvent.appInfo.getIcon_url();
                }
            } else {
                str2 = str5;
                str = str2;
            }
            String str6 = "";
            String str7 = str6;
            // The click url goes to a different slot depending on the action type
            if (adEvent.action == 0) {
                str3 = adEvent.url;
            } else {
                str7 = adEvent.url;
                str3 = str6;
            }
            String str8 = adEvent.extraLink;
            if (str8 == null) {
                str8 = str6;
            }
            AdMedia media = adEvent.getMedia();
            if (media != null) {
                arrayList.add(media.url);
            }
            List<AdImage> imageList = adEvent.getImageList();
            if (imageList != null) {
                for (AdImage image : imageList) {
                    arrayList.add(image.url);
                }
            }
            if (adEvent.getDesc() == null) {
                str4 = str6;
            } else {
                str4 = adEvent.getDesc();
            }
            if (adEvent.getTitle() != null) {
                str6 = adEvent.getTitle();
            }
            String adId = adEvent.adId;
            return new AdRecord(this.slot.getTrackingData().trackingId, adId, this.slot.getPtgSlotID(), this.slot.getStype(), this.slot.getCodeId(), "ptgapi", "", str5, arrayList, str6, str4, "", str7, str8, str, str3, str2, "");
        } catch (Exception unused) {
            return null;
        }
    }

    @Override
    public final Map<String, String> getExtras() {
        AdEvent adEvent = (AdEvent) this.source;
        if (adEvent == null) {
            return null;
        }
        return adEvent.extras;
    }

    @Override
    public final AdRecord convert(Object obj) {
        return buildAd((AdEvent) obj);
    }
}
