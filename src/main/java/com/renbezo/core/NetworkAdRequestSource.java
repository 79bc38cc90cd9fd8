/*
 * Turns an AdSlot into a request URL for the PTG API and sends it on an IO thread, handing the
 * response to AdResponseHandler together with the original listener and slot. The request ends
 * early, with an error to the listener, when the network is unavailable or when the slot has
 * neither a code id nor a PTG slot id.
 */
package com.renbezo.core;

import android.text.TextUtils;

import com.ptg.adsdk.lib.PtgAdSdk;
import com.ptg.adsdk.lib.constants.PtgErrorCode;
import com.ptg.adsdk.lib.core.model.AdErrorImpl;
import com.ptg.adsdk.lib.core.model.DeviceInfo;
import com.ptg.adsdk.lib.model.AdSlot;
import com.ptg.adsdk.lib.utils.dev.DeviceManager;

import java.util.LinkedHashMap;
import java.util.Map;

public final class NetworkAdRequestSource implements AdRequestSource {
   @Override
   public final boolean requestAd(final AdSlot adSlot, final AdListener<Ad> listener) {
      // All work runs asynchronously, so the true returned below only means the request was
      // scheduled; results and errors reach the listener from the IO thread. adSlot must be
      // non-null, because it is read there without a check.
      ExecutorUtils.executeOnIo(new Runnable() {
         @Override
         public final void run() {
            if (!NetworkUtils.isAvailable(PtgAdSdk.getContext())) {
               if (listener != null) {
                  AdErrorImpl error = new AdErrorImpl();
                  error.code = 50026;
                  error.message = PtgErrorCode.APP_NETWORK_ERROR();
                  error.source = "ptgapi";
                  error.sourceCode = 50000;
                  error.sourceMessage = PtgErrorCode.APP_NETWORK_ERROR();
                  listener.onError(error);
               }
            } else if (TextUtils.isEmpty(adSlot.getCodeId()) && TextUtils.isEmpty(adSlot.getPtgSlotID())) {
               if (listener != null) {
                  AdErrorImpl error = new AdErrorImpl();
                  error.code = 50000;
                  error.message = PtgErrorCode.APP_SLOT_ERROR();
                  error.source = "ptgapi";
                  error.sourceCode = 50000;
                  error.sourceMessage = PtgErrorCode.APP_SLOT_ERROR();
                  listener.onError(error);
               }
            } else {
               String baseUrl = PtgAdSdk.getConfig().getPtgApiUrl();
               int stype = adSlot.getStype();
               String vendorId = adSlot.getVendorId();
               String codeId = adSlot.getCodeId();
               long basePrice = adSlot.getBasePrice();
               DeviceInfo deviceInfo = adSlot.getDeviceInfo();
               String ptgSlotId = adSlot.getPtgSlotID();
               String reqId = adSlot.getReqId();
               boolean countdownVisibility = adSlot.isCountdownVisibility();
               // LinkedHashMap keeps insertion order, so the entries reach UrlBuilder in the same
               // order as the puts below, from key 1 to key 28.
               Map<String, String> params = new LinkedHashMap<>();
               // An empty vendor id, or the value "0", is replaced by the SDK-wide vendor id from
               // the config. For example, a slot carrying vendor "0" sends the configured id
               // instead.
               if (TextUtils.isEmpty(vendorId) || "0".equals(vendorId)) {
                  vendorId = PtgAdSdk.getConfig().getVendorId();
               }
               params.put(ParamKeys.get("1"), vendorId);
               // The slot must carry device info, since many fields are read from it here without
               // a null check.
               params.put(ParamKeys.get("2"), deviceInfo.getDevIp());
               params.put(ParamKeys.get("3"), deviceInfo.getUserAgent());
               params.put(ParamKeys.get("4"), String.valueOf(deviceInfo.getDeviceType()));
               params.put(ParamKeys.get("5"), deviceInfo.getApiVersion());
               params.put(ParamKeys.get("6"), DeviceInfoHolder.getInfo());
               params.put(ParamKeys.get("7"), DeviceManager.getDeviceJson(deviceInfo).toString());
               params.put(ParamKeys.get("8"), codeId);
               // Numeric and boolean settings are sent as their String.valueOf text, for example
               // stype 3 as "3" and a flag as "true" or "false".
               params.put(ParamKeys.get("9"), String.valueOf(stype));
               params.put(ParamKeys.get("10"), deviceInfo.getPackageName());
               params.put(ParamKeys.get("11"), deviceInfo.getAppName());
               params.put(ParamKeys.get("12"), deviceInfo.getAppVersionName());
               params.put(ParamKeys.get("13"), deviceInfo.getAppVersionCode());
               params.put(ParamKeys.get("14"), deviceInfo.getSdkVersionName());
               params.put(ParamKeys.get("15"), deviceInfo.getSdkVersionCode());
               params.put(ParamKeys.get("16"), String.valueOf(PtgAdSdk.getConfig().isSupport()));
               params.put(ParamKeys.get("17"), deviceInfo.getOaid());
               params.put(ParamKeys.get("18"), deviceInfo.getGaid());
               params.put(ParamKeys.get("19"), ExtraParams.getExtra());
               params.put(ParamKeys.get("20"), "1");
               params.put(ParamKeys.get("21"), String.valueOf(basePrice));
               params.put(ParamKeys.get("22"), ptgSlotId);
               params.put(ParamKeys.get("23"), reqId);
               params.put(ParamKeys.get("24"), PtgAdSdk.getConfig().getChannel());
               params.put(ParamKeys.get("25"), String.valueOf(PtgAdSdk.getConfig().isSensorStatus()));
               params.put(ParamKeys.get("26"), String.valueOf(deviceInfo.getFit()));
               params.put(ParamKeys.get("27"), String.valueOf(deviceInfo.getIt()));
               params.put(ParamKeys.get("28"), String.valueOf(countdownVisibility));
               String url = UrlBuilder.build(baseUrl, params);
               // This method does no parsing itself; the handler is given the listener and slot so
               // the result can be tied back to this request.
               HttpClient.request(url, new AdResponseHandler(listener, adSlot));
            }
         }
      });
      return true;
   }

   @Override
   public final String getName() {
      return "network";
   }
}
