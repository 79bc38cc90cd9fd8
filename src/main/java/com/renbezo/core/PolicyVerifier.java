/*
 * Posts a JSON request built from the SDK config and the cached DeviceInfo to verifyUrl, stores
 * the returned data string as the config's policy url, and then passes the callback on to
 * nextChecker. Failures are reported to errorCallback as AdErrorImpl code 50008, and once a
 * request body has been attempted, also to the PolicyCallback as a message; either listener may be
 * null. If a policy url is already stored, nextChecker runs before the request is sent and is not
 * called again after the response; otherwise it waits for a successful response. A failed or
 * unparsable response clears the stored policy url.
 */
package com.renbezo.core;

import android.text.TextUtils;

import com.ptg.adsdk.lib.PtgAdSdk;
import com.ptg.adsdk.lib.PtgSDKConfig;
import com.ptg.adsdk.lib.core.model.AdErrorImpl;
import com.ptg.adsdk.lib.core.model.DeviceInfo;
import com.ptg.adsdk.lib.utils.Logger;

import java.nio.charset.Charset;

import org.json.JSONObject;

public final class PolicyVerifier implements PolicyChecker {
   /**
    * Next link in the chain; when null, the chain ends here.
    */
   private final PolicyChecker nextChecker;
   private final String verifyUrl;
   final com.ptg.adsdk.lib.interf.Error errorCallback;

   private PolicyVerifier(PolicyChecker nextChecker, String verifyUrl, com.ptg.adsdk.lib.interf.Error errorCallback) {
      this.nextChecker = nextChecker;
      this.verifyUrl = verifyUrl;
      this.errorCallback = errorCallback;
   }

   @Override
   public final void requestPolicy(PolicyCallback callback) {
      verifyPolicy(callback);
   }

   /**
    * Returns an empty string when there is no config or when any step throws, and the caller
    * treats that empty string as failure.
    */
   private String buildPolicyRequest() {
      String requestBody = "";
      PtgSDKConfig config = PtgAdSdk.getConfig();
      if (config == null) {
         return requestBody;
      }
      try {
         String mediaId = config.getMediaId().trim();
         // mediaId must be all digits so it can become the Long id below, for example " 1234 "
         // trims to 1234. An empty string also passes isDigitsOnly, and Long.valueOf then throws
         // into the same catch.
         if (!TextUtils.isDigitsOnly(mediaId)) {
            throw new RuntimeException("请检查MediaID格式化是否正确");
         }
         String keyToken = config.getKeyToken();
         boolean empty = TextUtils.isEmpty(keyToken);
         if (empty) {
            Logger.e("keyToken is null");
            throw new RuntimeException("keyToken is null");
         }
         // The shared DeviceInfoHolder value is read here; if it is null, the first getter throws
         // and the catch reports the error.
         DeviceInfo deviceInfo = DeviceInfoHolder.deviceInfo;
         requestBody = new JSONObject()
                 .put("id", Long.valueOf(mediaId))
                 .put("token", keyToken)
                 .put("version", 2)
                 .put("sdkVersion", deviceInfo.getSdkVersionName())
                 .put("sdkVersionCode", deviceInfo.getSdkVersionCode())
                 .put("appVersion", deviceInfo.getAppVersionName())
                 .put("appVersionCode", deviceInfo.getAppVersionCode())
                 .put("did", deviceInfo.getAndroid_id())
                 .put("bs", deviceInfo.getDeviceType())
                 .put("ua", deviceInfo.getUserAgent())
                 .put("mac", deviceInfo.getMac())
                 .put("wdpi", deviceInfo.getWDpi())
                 .put("hdpi", deviceInfo.getHDpi())
                 .put("w", deviceInfo.getWidth())
                 .put("h", deviceInfo.getHDpi())
                 .put("model", deviceInfo.getModel())
                 .put("os", 2)
                 .put("osv", SystemUtils.getOsVersion())
                 .put("t", System.currentTimeMillis())
                 .put("net", ConnectivityUtils.getNetworkType(PtgAdSdk.getContext()))
                 .put("mcc", deviceInfo.getMcc())
                 .put("oaid", deviceInfo.getOaid())
                 .put("gaid", deviceInfo.getGaid())
                 .put("imei", deviceInfo.getImei())
                 .put("support", config.isSupport())
                 .put("sig", deviceInfo.getSig()).toString();
      } catch (Exception e) {
         // errorCallback is null-checked here, as in verifyPolicy.
         if (errorCallback != null) {
            // requestBody stays empty after any exception, so verifyPolicy also sends its own
            // 50008 report for the same failure.
            errorCallback.onError(new AdErrorImpl(50008, "解析Policy Verify参数异常"));
         }
      }
      return requestBody;
   }

   @Override
   public final void verifyPolicy(final PolicyCallback callback) {
      if (TextUtils.isEmpty(verifyUrl)) {
         if (errorCallback != null) {
            errorCallback.onError(new AdErrorImpl(50008, "verify url is empty"));
         }
         return;
      }

      final String requestBody = buildPolicyRequest();
      // An empty body covers both a missing config and any build exception; because the body is
      // empty, the message ends right after the colon.
      if (requestBody.isEmpty()) {
         String error = "Policy 请求参数异常 ：" + requestBody;
         if (errorCallback != null) {
            errorCallback.onError(new AdErrorImpl(50008, error));
         }
         if (callback != null) {
            callback.onError(error);
         }
         return;
      }

      // buildPolicyRequest returns empty without a config, so reaching this line means getConfig
      // was non-null when the body was built.
      String policyUrl = PtgAdSdk.getConfig().getPolicyUrl();
      PolicyChecker pendingChecker = nextChecker;
      // With a cached policy url the next checker runs at once and is not repeated after the response
      if (!TextUtils.isEmpty(policyUrl) && pendingChecker != null) {
         pendingChecker.verifyPolicy(callback);
         pendingChecker = null;
      }
      final PolicyChecker forwardChecker = pendingChecker;

      HttpCallback httpCallback = new HttpCallback() {
         @Override
         public boolean onPrepare(HttpRequest request) {
            if (!TextUtils.isEmpty(request.body)) {
               // Content-Length counts UTF-8 bytes rather than chars, so a three-byte character in
               // the body adds 3.
               long length = request.body.getBytes(Charset.forName("UTF-8")).length;
               request.headers.put("Content-Length", String.valueOf(length));
            }
            request.headers.put("Content-Type", "application/json");
            return false;
         }

         @Override
         public void onResponse(HttpRequest httpRequest, int code, String responseData) {
            // Only code 1 is treated as success; any other value clears the stored url and reports
            // a fetch failure.
            if (code == 1) {
               try {
                  JSONObject json = new JSONObject(responseData);
                  // getString throws when data is missing, and an empty value is forced into the
                  // same catch, so both cases clear the policy url.
                  String policyData = json.getString("data");
                  if (TextUtils.isEmpty(policyData)) {
                     throw new RuntimeException();
                  }
                  PtgAdSdk.getConfig().setPolicyUrl(policyData);
                  if (forwardChecker != null) {
                     // The chain moves on only after the new url has been stored in the config.
                     forwardChecker.verifyPolicy(callback);
                  }
               } catch (Exception e) {
                  PtgAdSdk.getConfig().setPolicyUrl("");
                  if (callback != null) {
                     callback.onError("解析Policy Verify结果失败");
                  }
                  if (errorCallback != null) {
                     errorCallback.onError(new AdErrorImpl(50008, "解析Policy Verify结果失败"));
                  }
               }
            } else {
               PtgAdSdk.getConfig().setPolicyUrl("");
               if (callback != null) {
                  callback.onError("Policy url 获取失败");
               }
               if (errorCallback != null) {
                  errorCallback.onError(new AdErrorImpl(50008, "Policy url 获取失败"));
               }
            }
         }
      };

      HttpClient.sendRequest(verifyUrl, requestBody, httpCallback);
   }
}
