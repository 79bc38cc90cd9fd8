/*
 * Shows a WebView purchase page for one camera's cloud storage and, when that camera has a server
 * code, runs a Google Play Billing flow alongside the page. onCreate copies intent extras into
 * public fields, and loadWeb then picks a path. One path is loadPurchaseUrl, which posts plain
 * device parameters to the page. The other is initGoogleBilling, which connects, reads owned
 * in-app purchases and fetches product details. It then either settles those purchases in
 * handlePurchases or posts the page with a price list through loadWithGoogleBilling. When the page
 * navigates to a URL carrying currency and price, launchGooglePay starts the purchase, storing an
 * order parameter under a per-user, per-camera SharedPrefs key that verifyPurchase later reads and
 * clears. Billing callbacks, TaskExecutor tasks and the UI thread share purchaseList,
 * productDetailsList and consumeCounter, while every WebView call is posted to messageHandler or
 * runOnUiThread.
 */
package com.pelrelio.activity.more;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.nordaren.utils.StringUtils;
import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.multi_flavor.google_billing.GoogleBillingConfig;
import com.pelrelio.myutil.ParamsUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.biz.BizAppUtil;
import com.nordaren.core.biz.BizSuffixUtil;
import com.nordaren.core.global.SdkConfigHolder;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.utils.AppInfoUtil;
import com.nordaren.utils.HttpsUtils;
import com.nordaren.utils.PackageUtil;
import com.nordaren.utils.ToastHelper;
import com.nordaren.utils.XmDeviceUtil;

import devicemonitor.DeviceManager2;
import devicemonitor.MonitorRegistry;

import app.netconfig.NetConfigManager;
import app.settings.SharedPrefs;
import app.util.AppTypeUtil;

import webclient.ProgressChromeClient;

import presenter.DevicePresenter;
import presenter.DevicePresenterFactory;
import cloudpurchase.PurchaseParam;

import task.TaskExecutor;

import logging.Logger2;

import debuglog.DebugLogger;

import listener.ClickListener;

import app.listutil.ListUtil;

import app.ui.UrlParams;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCloudStoragePurchase extends BaseActivity {

    private static final String TAG = "[ActivityCloudStoragePurchase]";

    /**
     * Wraps the title bar views and the WebView found in the decor view. onDestroy sets its
     * WebView to null.
     */
    public TitleBarHolder titleBarHolder;
    /**
     * Comes from the "device_camera_id" extra and defaults to 0. Both 4G parameter builders
     * overwrite it when the deep link carries a non-zero external_link_device_id. Every device
     * lookup and the SharedPrefs order key use the current value.
     */
    public int cameraId;
    /**
     * When true, loadPurchaseUrl asks for the guide URL and, unless echoShow or Mall4G is set,
     * loads it with GET and a query string instead of POST.
     */
    public boolean needGuide = false;
    /**
     * Copied into PurchaseParam for the page. The success dialog in handlePurchases sets it to 2
     * before reloading the page.
     */
    public int pageSign;
    public String imsi;
    /**
     * Selects the value-added-service title and a fixed page URL in loadPurchaseUrl. Mall4G
     * overrides both the title and the URL when both flags are set.
     */
    public  boolean echoShow = false;
    /**
     * Hides the title bar and switches to the 4G store URL and to getMall4GParams. onNewIntent
     * also sets it to true for "eyesapp" deep links.
     */
    public  boolean Mall4G = false;
    public String moduleSn;// mall4G 傳moduleSn
    /**
     * Built once in initGoogleBilling and reused while it is ready. onDestroy ends the connection
     * only if it is still ready.
     */
    public BillingClient billingClient; // google pay
    public boolean onLine;//mall4G 传值是否在线
    /**
     * Holds the purchases still to be settled. The billing listener or the purchases query
     * replaces its contents. handlePurchases removes entries from other packages, and each
     * successful consume removes its purchase. Anything left when the counter finishes triggers
     * the retry dialog.
     */
    public List<Purchase> purchaseList = new ArrayList<>();
    /**
     * Stays null until a product details query returns OK with a non-empty list. While it is null,
     * loadWithGoogleBilling does nothing and both find methods return null.
     */
    public List<ProductDetails> productDetailsList;
    /**
     * A new counter is made on every handlePurchases run. Every branch of verifyPurchase counts it
     * down once per purchase.
     */
    public ConsumeCounter consumeCounter;
    /**
     * Created with the login country. It supplies the purchase URL, the guide URL and the Referer
     * header, and it turns a PurchaseParam into the posted parameter string.
     */
    public DevicePresenter urlProvider;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage_purchase);
        // Later steps dereference the current account (user id, username), so without one the
        // activity finishes before any view or extra is touched.
        if(xmSystem.xmGetCurAccount()==null){
            DebugLogger.info(TAG+"onCreate fail, finish activity, xmGetCurAccount is null.");
            finish();
            return;
        }
        // The holder looks views up by id, so it must be built after setContentView.
        titleBarHolder = new TitleBarHolder(getWindow().getDecorView());
        cameraId = getIntent().getIntExtra("device_camera_id",0);
        DebugLogger.debug(TAG+"cameraid "+cameraId);
        pageSign = getIntent().getIntExtra("sp_key_cloud_sign",0);
        needGuide = getIntent().getBooleanExtra("needGuide",false);
        echoShow = getIntent().getBooleanExtra("echoshow",false);
        Mall4G = getIntent().getBooleanExtra("Mall_4G",false);
        DebugLogger.debug(TAG+"url:"+ getIntent().getData());
        if(Mall4G){
            titleBarHolder.getTitleLayout().setVisibility(View.GONE);
        }
        imsi = getIntent().getStringExtra("IMSI");
        moduleSn = getIntent().getStringExtra("");
        onLine = getIntent().getBooleanExtra("OnLine",false);
        // A null login country is replaced with an empty string before the presenter is created.
        String countryCode = xmSystem.xmGetUserLoginCountry();
        countryCode = TextUtils.isEmpty(countryCode) ? "" : countryCode;
        urlProvider = DevicePresenterFactory.create(getContext(),countryCode);
        // The order matters: the title and back button need the holder, and initWebView installs
        // the clients before loadWeb starts the first load, so URL overriding applies from the
        // first page on.
        initView();
        setupCloseButton();
        initWebView();
        loadWeb();
    }

    public final void loadWeb() {
        // If the camera is not found, nothing is loaded and the WebView stays blank. onNewIntent
        // also calls this for non-deep-link intents.
        if(xmSystem.xmFindDevice(cameraId)==null) {
            DebugLogger.error(TAG+"loadWeb fail, xmFindDevice is null.");
            return;
        }
        String  serverCode = xmSystem.xmFindDevice(cameraId).getmServerCode();
        DebugLogger.info(TAG+"purchases serverCode: "+serverCode);
        // Only an exactly empty server code takes the plain web page. Any other value, including
        // null, goes through Google Billing.
        if("".equals(serverCode)){
            loadPurchaseUrl();
        } else{
            initGoogleBilling();
        }
    }

    public final void initGoogleBilling(){
        DebugLogger.info(TAG+"purchases initGoogleBilling begin.");
        // A ready client is left alone to avoid a second connection. A client that exists but is
        // not ready, for example after a disconnect, is replaced by a new one.
        if(billingClient!=null && billingClient.isReady()){
            DebugLogger.info(TAG+"purchases initGoogleBilling finish, client is ready.");
            return;
        }
        // The listener receives results of launchBillingFlow. Only an OK response with a non-null
        // list replaces purchaseList and runs handlePurchases, so a cancelled or failed purchase
        // is only logged. Pending one-time purchases are enabled on the client.
        billingClient = BillingClient.newBuilder(hostActivity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   @Nullable List<Purchase> purchases) {
                        int responseCode = billingResult.getResponseCode();
                        DebugLogger.info(TAG+"onPurchasesUpdated:"+responseCode);
                        if(responseCode == BillingClient.BillingResponseCode.OK && purchases!=null){
                            purchaseList.clear();
                            purchaseList.addAll(purchases);
                            handlePurchases();
                        }
                    }
                })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts().build())
                .build();
        DebugLogger.info(TAG+"purchases initGoogleBilling startConnection.");
        // Setup runs asynchronously. Any non-OK setup result falls back to loadPurchaseUrl, so the
        // user still sees the plain page.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                DebugLogger.info(TAG+"purchases onBillingSetupFinished responseCode:"+responseCode);
                if(responseCode != BillingClient.BillingResponseCode.OK){
                    loadPurchaseUrl();
                } else{
                    // Owned in-app purchases are queried first, so purchases left unconsumed from
                    // earlier sessions are settled before new ones are offered.
                    QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
                    billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                            // If the query fails, product details are still fetched, with
                            // fromPurchase false, so the page loads and no stored purchases are
                            // processed.
                            if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                                DebugLogger.info(TAG+"purchases onBillingSetupFinished billingResult=["+billingResult+"].");
                                queryProductDetails(false);
                            } else{
                                purchaseList.clear();
                                DebugLogger.info(TAG+"purchases onBillingSetupFinished purchaseList size="+purchases.size());
                                purchaseList.addAll(purchases);
                                // Passing true makes the details callback run handlePurchases,
                                // which needs productDetailsList to match purchases to prices.
                                queryProductDetails(true);
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                DebugLogger.info(TAG+"onBillingServiceDisconnected");
            }
        });
        DebugLogger.info(TAG+"purchases initGooglePlayBilling end.");
    }

    public final void queryProductDetails(final boolean fromPurchase){
        if(billingClient ==null) {
            DebugLogger.error(TAG + "purchases getSkuList mBillingClient is null, return.");
            return;
        }
        // The device-specific product ids from getSupportSkus are used when there are any.
        // Otherwise GoogleBillingConfig.DEFAULT_SKU_LIST is used.
        ArrayList<String> skus = new ArrayList<String>();
        List<String> supportSkuList = getSupportSkus();
        if(ListUtil.isEmpty(supportSkuList)) {
            skus.addAll(GoogleBillingConfig.DEFAULT_SKU_LIST);
        } else{
            skus.addAll(supportSkuList);
        }
        DebugLogger.info(TAG+"purchases getSkuList skus.size=["+skus.size()+"], supportSkuList.size=["+ListUtil.size(supportSkuList)+"].");
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Every id is queried as an "inapp" product. loadWithGoogleBilling later skips details of
        // any other type.
        for(String sku : skus){
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType("inapp")
                    .build());
            DebugLogger.info(TAG+"purchases getSkuList add sku: "+sku);
        }
        QueryProductDetailsParams params = QueryProductDetailsParams
                .newBuilder().setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(
                params,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                             @NonNull QueryProductDetailsResult result) {
                        // check billingResult
                        // process returned productDetailsList
                        int responseCode = billingResult.getResponseCode();
                        List<ProductDetails> productDetailsList1 = result.getProductDetailsList();
                        List<UnfetchedProduct> unfetchedProductList = result.getUnfetchedProductList();
                        DebugLogger.info(TAG+"purchases queryProductDetailsAsync responseCode=["+responseCode+"], msg=["+billingResult.getDebugMessage()+"], productDetailsList.size=["+ListUtil.size(productDetailsList1)+"], unfetchedProductList.size=["+ListUtil.size(unfetchedProductList)+"].");
                        // A failed query falls back to the plain web page.
                        if(responseCode != BillingClient.BillingResponseCode.OK){
                            DebugLogger.error(TAG+"purchases queryProductDetailsAsync error, responseCode: "+responseCode);
                            loadPurchaseUrl();
                        } else{
                            // An OK response with no details also falls back to the plain page.
                            // Products the store could not return are only counted in the log
                            // above.
                            if(ListUtil.isEmpty(productDetailsList1)){
                                DebugLogger.error(TAG+"purchases queryProductDetailsAsync productDetailsList is empty.");
                                loadPurchaseUrl();
                                return;
                            }
                            // The details are stored before routing, because both handlePurchases
                            // and loadWithGoogleBilling read the field.
                            ActivityCloudStoragePurchase.this.productDetailsList = productDetailsList1;
                            if(fromPurchase){
                                handlePurchases();
                            } else{
                                loadWithGoogleBilling();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Returns an empty list when the device is missing, the stored config is empty or not JSON, or
     * it has no array for the key. The caller then uses the default list. The key is built from
     * the device parameter's suffix type: type 2 gives rate 3 and key "rate3", so a config of
     * {"rate3":["a","b"]} yields [a, b]. An error midway through the array keeps the ids read
     * before it.
     */
    public final List<String> getSupportSkus(){
        List<String> skus = new ArrayList<>();
        XmDevice device = XmSysManager.getInstance().xmFindDevice(cameraId);
        if(device == null){
            return skus;
        }
        String devParam = device.getmDevPara();
        int suffixType = BizSuffixUtil.suffixToType(devParam);
        int rate = suffixType;
        String productKey = "";
        if(suffixType >= 0){
            rate = suffixType + 1;
            productKey = "rate" + rate;
        }
        String productListConfig = NetConfigManager.getSdkPrefs(hostActivity).getString("__XM_SDK_PRODUCT_LIST_SP", "");
        DebugLogger.info(TAG+"purchases getSkus devParam=["+devParam+"], rate=["+rate+"], rateKey=["+productKey+"], productList=["+productListConfig+"].");
        try {
            JSONObject json = new JSONObject(productListConfig);
            JSONArray array = json.getJSONArray(productKey);
            int count = array.length();
            for(int i = 0; i < count; i++){
                skus.add(array.getString(i));
            }
        } catch (JSONException e) {
            DebugLogger.exception(TAG+"purchases getSkus parse productList error: "+e.getMessage(), e);
        }
        DebugLogger.info(TAG+"purchases getSkus skus.size(): "+skus.size());
        return skus;
    }

    /**
     * The lock only covers the setup here, because the verification runs in a TaskExecutor task
     * after this method returns. With nothing to settle, the page is posted straight away with
     * billing prices.
     */
    public final synchronized void handlePurchases() {
        if(purchaseList == null || purchaseList.isEmpty()){
            loadWithGoogleBilling();
            return;
        }
        // This can be reached from billing callbacks off the main thread, so the loading view is
        // shown through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The counter is created and its size set inside the task, before the package
                // filter below runs.
                consumeCounter = new ConsumeCounter();
                ConsumeCounter.initCounter(consumeCounter,purchaseList.size());
                // Runs on whatever thread makes the final count-down. If any purchase was not
                // removed by a successful consume, a retry dialog re-runs handlePurchases and
                // Cancel does nothing. Otherwise an OK-only dialog sets pageSign to 2 and reposts
                // the page.
                ConsumeCounter.attachCallback(consumeCounter, new ConsumeCounter.ConsumeCallback(){
                    @Override
                    public void onFinished() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                        DebugLogger.info(TAG+"handlePurchases onConsumeFinished mPurchases.isEmpty(): "+purchaseList.isEmpty());
                        if(!purchaseList.isEmpty()){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PwInfoDialog dialog = new PwInfoDialog(hostActivity);
                                    dialog.setContentTextRes(R.string.google_order_error_please_retry);
                                    dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                                        @Override
                                        public void onClick() {
                                            handlePurchases();
                                        }
                                    })
                                            .setCancelTextRes(R.string.cancel, new DialogCancelListener() {
                                                @Override
                                                public void onClick() {
                                                }
                                            });
                                    dialog.show();
                                }
                            });
                        } else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PwInfoDialog dialog = new PwInfoDialog(hostActivity);
                                    dialog.setContentTextRes(R.string.google_order_ok);
                                    dialog.hideCancelButton();
                                    dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                                        @Override
                                        public void onClick() {
                                            pageSign = 2;
                                            loadWithGoogleBilling();
                                        }
                                    });
                                    dialog.show();
                                }
                            });
                        }
                    }
                });
                // The loop walks backwards, so removing by index does not skip the next element.
                // Purchases whose package name differs from this app's are dropped.
                for(int i = purchaseList.size() - 1; i >= 0; --i){
                    Purchase purchase = purchaseList.get(i);
                    DebugLogger.info(TAG+"handlePurchases purchase info:"+purchase);
                    String packageName = purchase.getPackageName();
                    if(!PackageUtil.getPackageName(hostActivity).equals(packageName)){
                        purchaseList.remove(i);
                    }
                }
                // Each remaining purchase is verified. Consume results arrive later on billing
                // callbacks, which remove entries from the same list.
                for(Purchase purchase : purchaseList){
                    verifyPurchase(purchase);
                }
            }
        });
    }

    /**
     * Needs a current account, a connected billingClient and the consumeCounter made by
     * handlePurchases. Every branch below counts the counter down exactly once, and only a
     * successful consume removes the purchase and clears the stored order parameter.
     */
    public void verifyPurchase(Purchase purchase){
        int userId = XmSysManager.getInstance().xmGetCurAccount().getmUserId();
        String orderData = purchase.getOriginalJson();
        // If the original JSON cannot be parsed, the state stays 0 and the purchase goes through
        // the verification branch below.
        int state = 0;
        try {
            JSONObject json = new JSONObject(orderData);
            state = json.getInt("purchaseState");
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLogger.exception(TAG+"verifyDeveloperPayload parse purchaseState err. json:"+orderData, e);
        }
        // Any non-zero purchaseState is consumed directly, without posting to the server.
        if(state != 0){
            //consume
            DebugLogger.info(TAG+"verifyDeveloperPayload userId:"+userId+", state:"+state);
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.consumeAsync(consumeParams,
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult,
                                                                 @NonNull String outToken) {
                            // A failed consume leaves the purchase in purchaseList, so the finish
                            // callback offers a retry.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                purchaseList.remove(purchase);
                                SharedPrefs.putString(hostActivity, "SP_KEY_LAST_ORDER_PARAM_" + userId + "_" + cameraId, "");
                            }
                            ConsumeCounter.countDownOf(consumeCounter);
                        }
                    });
        } else{
            List<String> products = purchase.getProducts();
            // The first purchased product id that appears in the loaded details picks the price
            // used for verification.
            ProductDetails selectSku = findProductDetailsFromList(products);
            // If no details match, the purchase stays in the list and is counted down, which leads
            // to the retry dialog.
            if(selectSku == null){
                DebugLogger.info(TAG+"verifyDeveloperPayload selectSku == null. userId:"+userId+", skus:"+products);
                ConsumeCounter.countDownOf(consumeCounter);
                return;
            } else{
                // This is the order parameter that launchGooglePay stored for this user and camera
                // when the purchase flow started.
                String param = SharedPrefs.getString(hostActivity, "SP_KEY_LAST_ORDER_PARAM_" + userId + "_" + cameraId);
                DebugLogger.info(TAG+"verifyDeveloperPayload userId:"+userId+", param:"+param);
                // Without a stored parameter there is nothing to send to the server, so the
                // purchase is only consumed.
                if(param == null || param.isEmpty()){
                    //no param, no need to verify, consume directly
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.consumeAsync(consumeParams,
                            new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(@NonNull BillingResult billingResult,
                                                                         @NonNull String outToken) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        purchaseList.remove(purchase);
                                        SharedPrefs.putString(hostActivity, "SP_KEY_LAST_ORDER_PARAM_" + userId + "_" + cameraId, "");
                                    }
                                    ConsumeCounter.countDownOf(consumeCounter);
                                }
                            });
                } else{
                    // The body carries the purchase JSON, its signature, the stored parameter and
                    // the price. Any exception here, such as a product without one-time offer
                    // details, leaves the reply empty, so the purchase is not consumed.
                    JSONObject jsonObject = new JSONObject();
                    String postReturnContent = "";
                    try {
                        ProductDetails.OneTimePurchaseOfferDetails priceInfo = selectSku.getOneTimePurchaseOfferDetails();
                        jsonObject.put("signtureData", purchase.getOriginalJson());
                        jsonObject.put("signture", purchase.getSignature());
                        jsonObject.put("para", param);
                        // The price in micros is converted to units and rounded half-up to two
                        // places. 12990000 gives "12.99", and 1995000 gives 1.995, which rounds to
                        // "2.00".
                        jsonObject.put("price", BigDecimal.valueOf(priceInfo.getPriceAmountMicros() / 1000000.0d).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                        jsonObject.put("currency", priceInfo.getPriceCurrencyCode());
                        DebugLogger.info(TAG+"verifyDeveloperPayload post:"+jsonObject.toString());
                        String serverUrl = "https://checkout.example/Googlepay/returnurl";
                        // This runs on the TaskExecutor thread started by handlePurchases, so the
                        // network call stays off the main thread.
                        postReturnContent = HttpsUtils.post(serverUrl, jsonObject.toString());
                    } catch (Exception e) {
                        DebugLogger.exception(TAG+"verifyDeveloperPayload post error", e);
                    }
                    DebugLogger.info(TAG+"verifyDeveloperPayload postReturnContent:"+postReturnContent);
                    // Only an exact "success" reply leads to consume. Any other reply keeps the
                    // purchase for a retry.
                    if (postReturnContent.equals("success")) {
                        //consume
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.consumeAsync(consumeParams,
                                new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(@NonNull BillingResult billingResult,
                                                                             @NonNull String outToken) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            purchaseList.remove(purchase);
                                            SharedPrefs.putString(hostActivity, "SP_KEY_LAST_ORDER_PARAM_" + userId + "_" + cameraId, "");
                                        }
                                        ConsumeCounter.countDownOf(consumeCounter);
                                    }
                                });
                    } else{
                        // A rejected or failed verification still counts down, so the counter can
                        // finish and show the retry dialog.
                        ConsumeCounter.countDownOf(consumeCounter);
                    }
                }
            }
        }
    }

    public final void loadWithGoogleBilling(){
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // This returns silently while no product details are loaded or the device is
                // missing. The WebView then keeps whatever it showed.
                if(productDetailsList == null) return;
                if (xmSystem.xmFindDevice(cameraId) == null) {
                    return;
                }
                String serverCode = xmSystem.xmFindDevice(cameraId).getmServerCode();
                DebugLogger.info(TAG+"purchases loadWithGoogleBilling serverCode: "+serverCode);
                String puachaseUrl = urlProvider.getPurchaseUrl(serverCode);
                DebugLogger.info(TAG+"purchases loadWithGoogleBilling puachaseUrl: "+puachaseUrl);
                final String puachaseParam = getGoogleBillingParam();
                // Maps each product id to "price,currency,". For example, 4990000 micros in USD
                // gives "4.99,USD,", with the trailing comma included. A repeated id overwrites
                // the earlier entry.
                JSONObject priceList = new JSONObject();
                for(ProductDetails productDetails : productDetailsList){
                    String productType = productDetails.getProductType();
                    String sku = productDetails.getProductId();
                    // Subscriptions and products without one-time offer details have no single
                    // price, so they are left out of the list.
                    if(!"inapp".equals(productType)){
                        DebugLogger.info(TAG+"purchases loadWithGoogleBilling skip productType: "+productType+""+sku);
                        continue;
                    }
                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                    if(oneTimePurchaseOfferDetails == null){
                        DebugLogger.info(TAG+"purchases loadWithGoogleBilling skip oneTimePurchaseOfferDetails is null, sku: "+sku);
                        continue;
                    }
                    String priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
                    long priceAmountMicros = oneTimePurchaseOfferDetails.getPriceAmountMicros();
                    double priceAmount = priceAmountMicros / 1000000.0d;
                    String priceAmountStr = BigDecimal.valueOf(priceAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                    String infoStr = priceAmountStr + "," + priceCurrencyCode + ",";
                    try {
                        priceList.put(sku, infoStr);
                    } catch(Exception e){
                        //ignore
                    }
                }
                // The price list JSON is appended as is to the parameter string from
                // getGoogleBillingParam.
                final String puachaseParamT = puachaseParam + "&pricelist=" + priceList.toString();
                DebugLogger.info(TAG+"purchases loadWithGoogleBilling purchaseParamT:"+puachaseParamT);
                final String postUrl = puachaseUrl;
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // WebView calls must run on the main thread, so the post is sent through
                        // messageHandler from the background task.
                        titleBarHolder.getWebView().postUrl(postUrl,EncodingUtils.getBytes(puachaseParamT , "BASE64"));
                    }
                });
            }
        });
    }

    private void initView(){
        // The later assignments win: the Mall4G title replaces the echoShow title, which replaces
        // the default.
        titleBarHolder.getTitleText().setText(R.string.cloud_buy);
        if(echoShow)
            titleBarHolder.getTitleText().setText(R.string.value_added_service);
        if(Mall4G)
            titleBarHolder.getTitleText().setText(R.string.macket_4g);
    }

    private void setupCloseButton(){
        titleBarHolder.getBackButton().setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // This matches the hardware back handling in onKeyUp: the CloudOrder cache state
                // is reset and result code 1 is returned with the camera id before leaving.
                xmSystem.xmGetInfoManager(cameraId).xmResetCacheState(XmInfoCacheState.CloudOrder);
                Intent lIntent = new Intent().putExtra("KEY_RETURN_CAMERAID",cameraId);
                setResult(1, lIntent);
                onBackPressed();
            }
        });
    }

    private void initWebView(){
        // JavaScript and script-opened windows are enabled for the purchase pages.
        final WebSettings settings = titleBarHolder.getWebView().getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Console messages from the page go to the log, and load progress drives the title bar's
        // progress bar.
        titleBarHolder.getWebView().setWebChromeClient(new ProgressChromeClient(this){
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Logger2.debug("", message + " -- From line "
                        + lineNumber+"" + sourceID);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                titleBarHolder.getProgressBar().setProgress(newProgress);
            }
        });

        // This client decides which navigations stay in the WebView, go to billing or go to other
        // apps. It also handles SSL errors by showing a dialog.
        titleBarHolder.getWebView().setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                DebugLogger.info(TAG+"setWebViewClient setWebViewClient view.getUrl:"+view.getUrl());
                showSslErrorDialog(handler,view.getUrl());
            }
            // WebView calls this on a background thread, so reading webView.getUrl is posted to
            // the main thread. The superclass call forwards to the String overload below, which
            // then also runs for the request.
            public WebResourceResponse shouldInterceptRequest(final WebView webView, final WebResourceRequest request) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(webView != null){
                            DebugLogger.info(TAG+"setWebViewClient shouldInterceptRequest -> WebView:"+webView.getUrl()+",WebResourceRequest:"+String.valueOf(request));
                            DebugLogger.info(TAG+"shouldInterceptRequest: now intercept");
                        }
                    }
                });
                return super.shouldInterceptRequest(webView, request);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                DebugLogger.debug(TAG+"Cloud webview "+url);
                WebSettings webSettings = titleBarHolder.getWebView().getSettings();
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                //close page on window_close event
                if(url.startsWith("https://checkout.example/event?")){
                    DebugLogger.debug(TAG+"Cloud webviewis  "+url);
                    if(StringUtils.equals(UrlParams.parseQuery(url).get("type"),"window_close")){
                        finish();
                        return true;
                    }
                }
                // Non-http schemes are handed to other apps. Returning that method's false result
                // lets the WebView try the URL itself.
                if(!(url.startsWith("http:") || url.startsWith("https:"))){
                    return startExternalIntent(url);
                } else{
                    //if url contain currency and price, pay directly.
                    if(url.contains("currency") && url.contains("price")){
                        DebugLogger.info(TAG+"return url:"+url);
                        // A URL holding both "currency" and "price" starts the billing flow. The
                        // outcome arrives at the PurchasesUpdatedListener set in
                        // initGoogleBilling.
                        launchGooglePay(url);
                    } else if(echoShow==true){
                        // Both branches load the URL again with the presenter's Referer header.
                        loadUrlWithReferer(view, url);
                    }else{
                        loadUrlWithReferer(view, url);
                    }
                    // Returning true stops the WebView's own navigation, because the URL was
                    // either loaded above with headers or handed to billing.
                    return true;
                }
            }

            // Called on a background thread for each resource. The checks are posted to the main
            // thread, and the request itself always loads normally through super.
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView webView,final String url) {

                DebugLogger.info(TAG+"purchases initWebView setWebViewClient shouldInterceptRequest url:"+url);

                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(webView != null){
                            DebugLogger.info(TAG+"setWebViewClient shouldInterceptRequest -> WebView:"+webView.getUrl()+",url:"+url);
                            DebugLogger.info(TAG+"shouldInterceptRequest: old intercept");
                            Context mContext = getContext();
                            if (mContext == null) {
                                ToastHelper.showLongText(hostActivity, "not get context");
                                return;
                            }
                           // For one specific payment gateway request, the download page opens in
                           // a browser when isAlipayInstalled reports false. The page's own load
                           // continues regardless.
                           if (url.contains("https://openapi.alipay.com/gateway.do?alipay_sdk=alipay-sdk-PHP-4.11.14.ALL&app_id=")) {
                                DebugLogger.debug(TAG+"run: enter  install alipy ");
                                if (!isAlipayInstalled(mContext)) {
                                    String strUri = "https://mobile.alipay.com/index.htm";
                                    DebugLogger.debug(TAG+"shouldInterceptRequest: uri  " + strUri);
                                    Intent mIntent = new Intent(Intent.ACTION_VIEW);
                                    mIntent.setData(Uri.parse(strUri));
                                    startActivity(mIntent);
                                }
                            }

                        }
                    }
                });
                    DebugLogger.debug(TAG+"shouldInterceptRequest: new Url = " + url);
                return super.shouldInterceptRequest(webView, url);
            }
        });
    }

    public static boolean isAlipayInstalled(Context context) {
        // Resolves an activity for the custom scheme. A non-null component means some installed
        // app handles that scheme, and a missing PackageManager counts as not installed.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager mPackageManager = context.getPackageManager();
        if (mPackageManager==null)
            return false;
        ComponentName componentName = it.resolveActivity(mPackageManager);
        DebugLogger.debug(TAG+"shouldOverrideUrlLoading: return" + (componentName != null));
        return componentName != null;
    }

    private void showSslErrorDialog(final SslErrorHandler handler, String url) {
        // an invalid certificate is reported and the page does not go on loading
        final PwInfoDialog dialog = new PwInfoDialog(this);
        // The dialog cannot be dismissed by touching outside or pressing back, so the handler is
        // always settled by a button.
        dialog.setCancelable(false);
        dialog.setContentTextRes(R.string.notification_error_ssl_cert_invalid);
        dialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onClick() {
                handler.cancel();
            }
        });
        // The continue button cancels the load as well, just like Cancel.
        dialog.setOkTextRes(R.string.add_device_continue, new DialogOkListener() {
            @Override
            public void onClick() {
                handler.cancel();
            }
        });

        // The dialog is shown through messageHandler, so it is posted to the handler's thread
        // rather than shown inside the WebView callback.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }
    private OkHttpClient.Builder addCertificates(OkHttpClient.Builder builder,
                                             InputStream... certificates) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("");
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "");
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                keyStore.setCertificateEntry(Integer.toString(index++),
                        certificateFactory.generateCertificate(certificate));
                if (certificate != null) {
                    try {
                        certificate.close();
                    } catch (IOException e) {
                    }
                }
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            DebugLogger.exception(TAG+"setCertificates error",e);
        }
        return builder;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is stopped, emptied and destroyed, and the holder's reference is cleared so
        // nothing touches the destroyed view afterwards.
        if (titleBarHolder != null) {
            WebView webView = titleBarHolder.getWebView();
            if (webView  != null) {
                webView.stopLoading();// 停止网页加载
                webView.removeAllViews();// 移除所有视图
                webView.destroy();// 释放WebView
                titleBarHolder.setWebView(null);
            }
        }
        // The connection is ended only if it is ready. A client that already disconnected is left
        // as is.
        if(billingClient!=null){
            if(billingClient.isReady()){
                billingClient.endConnection();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back key-downs return true when the WebView has history and false otherwise. The
            // real back action happens in onKeyUp.
            if (titleBarHolder.getWebView().canGoBack()) {
                DebugLogger.debug(TAG+"onKeyDown: can go Back ");
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){

            // Every back key-up leaves the activity whether or not the WebView has history, and
            // every key-up is reported as handled.
            xmSystem.xmGetInfoManager(cameraId).xmResetCacheState(XmInfoCacheState.CloudOrder);
            Intent it = new Intent().putExtra("KEY_RETURN_CAMERAID",cameraId);
            setResult(1, it);
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLogger.debug(TAG+"onNewIntent: url = "+intent.getDataString());
        // A deep link with the "eyesapp" scheme switches to 4G mode and posts the store page with
        // parameters built from the new intent. getMall4GParamsNew runs twice here and may update
        // cameraId each time. Any other intent reruns loadWeb with the existing cameraId, without
        // rereading extras from the new intent.
        if("eyesapp".equals(intent.getScheme())){
            Mall4G = true;
            DebugLogger.debug(TAG+"onNewIntent: getscheme = "+intent.getScheme());
            DebugLogger.info(TAG+"onNewIntent isMall4G="+Mall4G);
            titleBarHolder.getTitleLayout().setVisibility(View.GONE);
            DebugLogger.debug(TAG+"onNewIntent: para = "+getMall4GParamsNew(intent));
            loadMall4GPurchase(getMall4GParamsNew(intent));
            DebugLogger.info(TAG+"onNewIntent load:on");
            DebugLogger.info(TAG+"onNewIntent isMall4G="+Mall4G);

        }else
            loadWeb();
    }

    /**
     * Adds the presenter's Referer header, so pages loaded this way carry it.
     */
    public final void loadUrlWithReferer(WebView wrv, final String url){
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer",urlProvider.getReferer());
        wrv.loadUrl(url, extraHeaders);
    }

    //  launch google pay
    public void launchGooglePay(String url){
        // Takes the text after the first "http" and splits it on "&". For a URL ending in
        // "?product=p1&price=1&currency=USD&para=abc", the first field gives "p1" and the fourth
        // gives "abc". It therefore expects at least four "&" fields, each with "=".
        String[] param = url.split("http");
        if(param.length > 1){
            String product = param[1].split("&")[0].split("=")[1];
            String purchaseParam = param[1].split("&")[3].split("=")[1];
            int userId = XmSysManager.getInstance().xmGetCurAccount().getmUserId();
            // The order parameter is saved before the product lookup, so it is kept even when no
            // product matches. verifyPurchase reads it back under the same user and camera key.
            SharedPrefs.putString(hostActivity, "SP_KEY_LAST_ORDER_PARAM_" + userId + "_" + cameraId, purchaseParam);
            // An unknown product, or details not yet loaded, launches nothing.
            ProductDetails selectSku = findProductDetails(product);
            if(selectSku != null){
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(selectSku)
                                .build()
                );
                // One product goes into the billing flow, and launchBillingFlow opens the store's
                // purchase screen on top of this activity.
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
                // Launch the billing flow
                BillingResult billingResult = billingClient.launchBillingFlow(hostActivity, billingFlowParams);
                DebugLogger.info(TAG+"payGoogleWithUrl launchBillingFlow result=["+billingResult+"].");
            }
        }
    }

    /**
     * Linear search that returns the first details whose id equals the sku. It returns null for a
     * null or empty sku or when details are not loaded.
     */
    public final ProductDetails findProductDetails(String sku){
        if(sku == null || sku.isEmpty() || productDetailsList == null){
            return null;
        }
        for(ProductDetails pd : productDetailsList){
            if(sku.equals(pd.getProductId())){
                return pd;
            }
        }
        return null;
    }

    /**
     * The purchase's own id order decides the result: for each of its ids in turn, the first
     * matching details are returned.
     */
    public final ProductDetails findProductDetailsFromList(List<String> skuList){
        if(skuList == null || skuList.isEmpty() || productDetailsList == null){
            return null;
        }
        for(String sku : skuList){
            for(ProductDetails pd : productDetailsList){
                if(sku.equals(pd.getProductId())){
                    return pd;
                }
            }
        }
        return null;
    }

    /**
     * Returns everything after "&external_link_para=", including any later "&" fields. For
     * example, "a?x=1&external_link_para=p&q=2" gives "p&q=2". The URL must contain "?". A missing
     * marker, a marker placed right after "?", or an empty value gives null.
     */
    public static String getExternalLinkPara(String url){
        DebugLogger.debug(TAG+"link_para: get**********");
        String[] param = url.split("\\?");
        String[] getPara = param[1].split("&external_link_para=");
        String para ;
        if(getPara.length > 1 && !"".equals(getPara[1])&& getPara[1]!=null) {
            para = getPara[1];
        }else {
            DebugLogger.debug(TAG+"getLinkPara: split[1] No");
            para = null;
        }
        DebugLogger.debug(TAG+"getMall4GParams: device_id============"+para);
        return para;
    }
    /**
     * Matches query fields by substring, so the last field containing the name wins. With the name
     * "id", the field "user_id=5" would match. It returns the text between the first and second
     * "=". The URL must contain "?", and a matching field needs text after "=".
     */
    public static String getQueryParam(String url, String name) {
        DebugLogger.debug(TAG+"getQueryParams: getQuery**********");
        String token = null;
        int markek=-1;
        boolean isHave=false;
        String[] param = url.split("\\?");
        String[] Querypara=param[1].split("&");
        for(int i=0;i<Querypara.length;i++) {
          	if(Querypara[i].contains(name)) {
    		    isHave=true;
    		    markek=i;
    	    }
        }
        if(!isHave) {
        	token=null;
        }else {
        	token=Querypara[markek].split("=")[1];
            DebugLogger.debug(TAG+"getMall4GParams: device_id============"+token);
        }
        return token;
    }
    
    private void loadPurchaseUrl(){
        DebugLogger.info(TAG+"load");
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DebugLogger.debug(TAG+"load_run_xmDevice: "+xmSystem.xmFindDevice(cameraId));
                if (xmSystem.xmFindDevice(cameraId) == null){
                    return;
                }
                String  serverCode = xmSystem.xmFindDevice(cameraId).getmServerCode();
                DebugLogger.debug(TAG+"load_run_cameraid: "+cameraId);
                DebugLogger.info(TAG+"load_run_serverCode" +serverCode);
                String puachaseUrl=null;
                // The URL is chosen in order: purchase or guide URL from the presenter, then the
                // echoShow URL, then the Mall4G URL. With both flags set, the Mall4G store URL is
                // used.
                if(!needGuide){
                    puachaseUrl = urlProvider.getPurchaseUrl(serverCode);
                    DebugLogger.info(TAG+"load url 3: "+puachaseUrl);
                }
                else
                    puachaseUrl = urlProvider.getGuidePurchaseUrl(serverCode);
                if(echoShow==true)
                    puachaseUrl = "https://billing.example:20001/Index/Vas_index";
                if(Mall4G==true)
                    puachaseUrl = "https://billing.example:20001/DcpUL/Store";

                    DebugLogger.info(TAG+"purchases load: "+puachaseUrl);
                // Building the parameters reads devices and accounts, so it runs here in the
                // background task.
                final String puachaseParam = getPurchaseParam();
                DebugLogger.debug(TAG+"puachaseParam: "+puachaseParam);
                DebugLogger.info(TAG+"load puachaseUrl:"+ puachaseUrl+", puachaseParam:"+puachaseParam);
                final String postUrl = puachaseUrl;
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // echoShow and Mall4G pages are always posted. Otherwise a guide page is
                        // loaded with GET and the parameters as a query string, and a normal page
                        // is posted.
                        if(echoShow) {
                            DebugLogger.info(TAG+"EchoShowPurchase postUrl:" + postUrl + "====puachaseParam:" + puachaseParam);
                            titleBarHolder.getWebView().postUrl(postUrl, EncodingUtils.getBytes(puachaseParam, "BASE64"));
                        }else if(Mall4G){
                            DebugLogger.info(TAG+"Mall4G postUrl:"+ postUrl +"====puachaseParam:"+puachaseParam);
                            titleBarHolder.getWebView().postUrl(postUrl,EncodingUtils.getBytes(puachaseParam , "BASE64"));
                        }else {
                            if(needGuide&&!echoShow)
                                titleBarHolder.getWebView().loadUrl(postUrl+"?"+puachaseParam);
                            else {
                                DebugLogger.info(TAG + "===mWebview.postUrl===");
                                titleBarHolder.getWebView().postUrl(postUrl, EncodingUtils.getBytes(puachaseParam, "BASE64"));
                            }
                            DebugLogger.info(TAG+"postUrl:"+ postUrl+"====puachaseParam:"+puachaseParam);
                        }
                    }
                });

            }
        });
    }

    /**
     * Returns an empty string when the camera is not found. The PurchaseParam is encoded by
     * urlProvider, and the online flag is set only when the device monitor knows the camera.
     */
    private String getEchoShowPurchaseParam(){
        Logger2.info(TAG+"getPuachaseParam() toPageSign = "+pageSign);
        XmDevice xmDevice = xmSystem.xmFindDevice(cameraId);
        if(xmDevice != null){
            String mDevParam = xmDevice.getmDevPara();
            // The two prefixes are removed in turn, so "0000001111abc" becomes "01111abc" and then
            // "abc".
            mDevParam = mDevParam.startsWith("00000") ? mDevParam.substring(5) : mDevParam;
            mDevParam = mDevParam.startsWith("01111") ? mDevParam.substring(5) : mDevParam;
            String server_code = xmDevice.getmServerCode();
            // The server code is sent only when XmDeviceUtil.isShowServerCode accepts it.
            // Otherwise it is sent empty.
            server_code = XmDeviceUtil.isShowServerCode(server_code) ? server_code : "";
            PurchaseParam param = new PurchaseParam();
            param.setCameraId(cameraId);
            param.setDevPara(mDevParam);
            param.setUsername(xmSystem.xmGetPlatformUIDForCurUsername());
            param.setOsType(xmSystem.getOSType());
            param.setPageSign(pageSign);
            param.setServerCode(server_code);
            param.setRegion(XmSysManager.getInstance().xmGetUserLoginCountry());

            DeviceManager2 iDevMonitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
            MdXmDevice mdXmDevice = iDevMonitor.getDeviceByCameraId(cameraId);
            if(mdXmDevice != null){
                param.setOnline(mdXmDevice.isOnline()?1:0);
            }

            param.setUuid(xmDevice.getmUuid());
            param.setDeviceName(xmDevice.getmName());
            return urlProvider.buildParams(param);
        }
        return "";
    }

    /**
     * Reads the activity's original intent data. A non-zero numeric external_link_device_id
     * replaces cameraId before the device lookups below, so that camera must exist. A non-numeric
     * id throws NumberFormatException.
     */
    public final String getMall4GParams(){
        DebugLogger.debug(TAG+"getMall4GParams: url:===="+getIntent().getDataString());
        String param;
        String appId = "";
        String paramformat = "";
        String key = "",getLinkPara="",external_link_type="",external_link_para="";
        param = String.format(Locale.getDefault(), paramformat,appId,XmSysManager.getInstance().xmGetCurAccount().getmUsername());
        String data=getIntent().getDataString();
        if(("").equals(data)||data==null){
            DebugLogger.debug(TAG+"getMall4GParams: device_id++++++++++"+cameraId);
        }else {
            if(!"".equals(getQueryParam(data, "external_link_device_id")) && getQueryParam(data, "external_link_device_id")!=null) {
                if(Integer.valueOf(getQueryParam(data, "external_link_device_id")).intValue()==0){
                    DebugLogger.debug(TAG + "getMall4GParams: device_id_temp" + Integer.valueOf(getQueryParam(data, "external_link_device_id")).intValue());
                }else {
                    cameraId = Integer.valueOf(getQueryParam(data, "external_link_device_id")).intValue();
                    DebugLogger.debug(TAG + "getMall4GParams: cameraid     new" + cameraId);
                    DebugLogger.debug(TAG + "getMall4GParams: device_id+++++++:::::::::" + cameraId);
                }
            }else {
                DebugLogger.debug(TAG+"getMall4GParams: No++++++++++");
            }
        }
        // external_link_type and the raw external_link_para are copied from the deep link. Each
        // stays empty when the link lacks it.
        if(!"".equals(data)&&data!=null){
            if(!"".equals(getQueryParam(data, "external_link_type"))&& getQueryParam(data, "external_link_type")!=null){
                external_link_type=getQueryParam(data, "external_link_type");
                DebugLogger.debug(TAG+"getMall4GParams: external_link_type="+external_link_type);
            }else {
                DebugLogger.debug(TAG+"getMall4GParams: external_link_type+NO");
            }
            if(!"".equals(getExternalLinkPara(data)) && getExternalLinkPara(data)!=null) {
                getLinkPara=getExternalLinkPara(data);
                external_link_para=getLinkPara;
                DebugLogger.debug(TAG+"getMall4GParams: external_link_para ="+ external_link_para);
            }else {
                DebugLogger.debug(TAG+"getMall4GParams: etLinkPara(data) No");
            }

        }else {
            DebugLogger.debug(TAG+"getMall4GParams:  No_url");
        }
        String mDevParam = XmSysManager.getInstance().xmFindDevice(cameraId).getmDevPara();
        mDevParam = mDevParam.startsWith("00000") ? mDevParam.substring(5) : mDevParam;
        mDevParam = mDevParam.startsWith("01111") ? mDevParam.substring(5) : mDevParam;
        String paySdkVer = String.valueOf(BizAppUtil.versionToInt(""));
        String language = Locale.getDefault().getLanguage();
        String region = XmSysManager.getInstance().xmGetUserLoginCountry();
        String current_uuid = XmSysManager.getInstance().xmFindDevice(cameraId).getmUuid();
        String device_name = XmSysManager.getInstance().xmFindDevice(cameraId).getmName();
        // The raw UTC offset in seconds ignores daylight saving. UTC+8 gives 28800.
        int time_zone = TimeZone.getDefault().getRawOffset()/1000;
        if(!"".equals(data)&& data!=null){
            DebugLogger.debug(TAG+"getMall4GParams: url   new imsi&&modulesn");
        }else {
            DebugLogger.debug(TAG+"getMall4GParams: imsi&&modulesn"+imsi+","+moduleSn);
        }
        DebugLogger.debug(TAG+"getMall4GParams: key+");
        String app_id="18";
        String pageSign="0";
        key = AppInfoUtil.getKey();
        DebugLogger.debug(TAG+"getMall4GParams: key-");
        int user_id = XmSysManager.getInstance().xmGetCurAccount().getmUserId();
        DebugLogger.debug(TAG+"getMall4GParams: ");
        String appIndex = "18";
        // The inner format has no arguments, so api_version is the literal "Android.18.001".
        String api_version = String.format(String.format("Android.%1$s.001",appIndex));
        // device_info_list
        String device_info_list = getRedeemCodeDeviceInfo2();
        DebugLogger.debug(TAG+"getMall4GParams: device_info enter");
        String compatible = "1";
        // The fields are joined as one form-style string in fixed positional order. A null device
        // list from getRedeemCodeDeviceInfo2 is formatted as "null".
        String param_4G= String.format("name=%1$s&app_id=%2$s&lan=%3$s&pageSign=%4$s&region=%5$s&current_uuid=%6$s&zone=%7$s&key=%8$s&"+
        "user_id=%9$s&app_version=%10$s&external_link_type=%11$s&external_link_para=%12$s&api_version=%13$s&compatible=%14$s&device_info_list=%15$s",
                param,app_id,language,pageSign,region,current_uuid,time_zone,key,user_id,paySdkVer,external_link_type,external_link_para,api_version,compatible,device_info_list);
        DebugLogger.debug(TAG+"getMall4GParams: param 4G: "+param_4G);
        return param_4G;
    }
    /**
     * Builds the same string as getMall4GParams, but reads the given intent rather than the
     * activity's. It also Base64-encodes external_link_para as "external_link_para=<value>"
     * without line wrapping. The cameraId side effect is the same.
     */
    public final String getMall4GParamsNew(Intent intent){
        DebugLogger.debug(TAG+"getMall4GParamsNew: url:===="+intent.getDataString());
        String param;
        String appId = "";
        String paramformat = "";
        String key = "",getLinkPara="",external_link_type="",external_link_para="";
        param = String.format(Locale.getDefault(), paramformat,appId,XmSysManager.getInstance().xmGetCurAccount().getmUsername());
        String data=intent.getDataString();
        if(("").equals(data)||data==null){
            DebugLogger.debug(TAG+"getMall4GParams: device_id++++++++++"+cameraId);
        }else {
            if(!"".equals(getQueryParam(data, "external_link_device_id")) && getQueryParam(data, "external_link_device_id")!=null) {
                if(Integer.valueOf(getQueryParam(data, "external_link_device_id")).intValue()==0){
                    DebugLogger.debug(TAG + "getMall4GParams: device_id_temp" + Integer.valueOf(getQueryParam(data, "external_link_device_id")).intValue());
                }else {
                    cameraId = Integer.valueOf(getQueryParam(data, "external_link_device_id")).intValue();
                    DebugLogger.debug(TAG + "getMall4GParams: cameraid     new" + cameraId);
                    DebugLogger.debug(TAG + "getMall4GParams: device_id+++++++:::::::::" + cameraId);
                }
            }else {
                DebugLogger.debug(TAG+"getMall4GParams: No++++++++++");
            }
        }
        if(!"".equals(data)&&data!=null){
            if(!"".equals(getQueryParam(data, "external_link_type"))&& getQueryParam(data, "external_link_type")!=null){
                external_link_type=getQueryParam(data, "external_link_type");
                DebugLogger.debug(TAG+"getMall4GParams: external_link_type="+external_link_type);
            }else {
                DebugLogger.debug(TAG+"getMall4GParams: external_link_type+NO");
            }
            if(!"".equals(getExternalLinkPara(data)) && getExternalLinkPara(data)!=null) {
                getLinkPara=getExternalLinkPara(data);
                external_link_para=Base64.encodeToString(("external_link_para="+getLinkPara).getBytes(), Base64.NO_WRAP);
                DebugLogger.debug(TAG+"getMall4GParams: external_link_para="+ external_link_para);
            }else {
                DebugLogger.debug(TAG+"getMall4GParams: etLinkPara(data) No");
            }

        }else {
            DebugLogger.debug(TAG+"getMall4GParamsNew: No_url");
        }
        String mDevParam = XmSysManager.getInstance().xmFindDevice(cameraId).getmDevPara();
        mDevParam = mDevParam.startsWith("00000") ? mDevParam.substring(5) : mDevParam;
        mDevParam = mDevParam.startsWith("01111") ? mDevParam.substring(5) : mDevParam;
        String paySdkVer = String.valueOf(BizAppUtil.versionToInt(""));
        String language = Locale.getDefault().getLanguage();
        String region = XmSysManager.getInstance().xmGetUserLoginCountry();
        String current_uuid = XmSysManager.getInstance().xmFindDevice(cameraId).getmUuid();
        String device_name = XmSysManager.getInstance().xmFindDevice(cameraId).getmName();
        int time_zone = TimeZone.getDefault().getRawOffset()/1000;
        if(!"".equals(data)&& data!=null){
            DebugLogger.debug(TAG+"getMall4GParams: url   new imsi&&modulesn");
        }else {
            DebugLogger.debug(TAG+"getMall4GParams: imsi&&modulesn"+imsi+","+moduleSn);
        }
        String app_id="18";
        String pageSign="0";
        key = AppInfoUtil.getKey();
        int user_id = XmSysManager.getInstance().xmGetCurAccount().getmUserId();
        String appIndex = "18";
        String api_version = String.format(String.format("Android.%1$s.001",appIndex));
        // device_info_list
        String device_info_list = getRedeemCodeDeviceInfo2();
        String compatible = "1";
        String param_4G= String.format("name=%1$s&app_id=%2$s&lan=%3$s&pageSign=%4$s&region=%5$s&current_uuid=%6$s&zone=%7$s&key=%8$s&"+
                        "user_id=%9$s&app_version=%10$s&external_link_type=%11$s&external_link_para=%12$s&api_version=%13$s&compatible=%14$s&device_info_list=%15$s",
                param,app_id,language,pageSign,region,current_uuid,time_zone,key,user_id,paySdkVer,external_link_type,external_link_para,api_version,compatible,device_info_list);
        DebugLogger.debug(TAG+"getMall4GParams: param 4G_back: "+param_4G);
        return param_4G;
    }

    /**
     * Builds a JSON map from device UUID to an array of details for each remote, non-shared device
     * with the 4G feature. Any such device without an info manager, or with no account or a zero
     * user id, makes the whole result null. A repeated UUID overwrites the earlier entry.
     */
    public static String getRedeemCodeDeviceInfo2(){
        DebugLogger.info(TAG+"getRedeemCodeDeviceInfo() enter");
        Map<String,String> mDeviceInfo = new HashMap<>();
        DeviceManager2 iDevMonitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        MdXmDevice mdXmDevice;
        DebugLogger.info(TAG+"getRedeemCodeDeviceInfo: iDevMonitor  "+iDevMonitor);
        List<MdXmDevice> mdXmDeviceList = iDevMonitor.getRemoteDevices();
        for (int i = 0; i < mdXmDeviceList.size(); i++) {
            DebugLogger.info(TAG+"getRedeemCodeDeviceInfo: enter for");
            mdXmDevice = mdXmDeviceList.get(i);
            XmDevice xmDevice = mdXmDevice.getDevInfo();
            if (XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, xmDevice.getmCameraId()) && !xmDevice.isShared()) {
                int cameraId1 = xmDevice.getmCameraId();
                IXmInfoManager iXmInfoManager = XmSysManager.getInstance().xmGetInfoManager(cameraId1);
                if (iXmInfoManager == null) {
                    DebugLogger.debug(TAG + "getRedeemCodeDeviceInfo: iXmInfoManager");
                    return null;
                }
                XmAccount mAccount = XmSysManager.getInstance().xmGetCurAccount();
                if (mAccount == null) {
                    DebugLogger.debug(TAG + "getRedeemCodeDeviceInfo: XmAccount");
                    return null;
                }
                int userId = mAccount.getmUserId();
                if (userId == 0) {
                    DebugLogger.debug(TAG + "getRedeemCodeDeviceInfo: userid");
                    return null;
                }
                String imsi = "";
                String cgsnString = "";

                // Locally cached 4G parameters supply the IMSI and CGSN. If none are cached, the
                // remote query result is only checked for null, and both values stay empty.
                Xm4GDeviceParam mDeviceParam = iXmInfoManager.XmGet4gDeviceParamsLocal(userId);
                if (mDeviceParam == null) {
                    Xm4GDeviceParam nmDeviceParam = iXmInfoManager.XmGet4gDeviceParams(userId);
                    if (nmDeviceParam == null) {
                        DebugLogger.info(TAG + "getRedeemCodeDeviceInfo: deviceParam  null");
                    }
                } else {
                    imsi = mDeviceParam.getImsi();
                    cgsnString = mDeviceParam.getCgsn();
                    DebugLogger.info(TAG + "getRedeemCodeDeviceInfo: have deviceParam");
                }
                // The online slot is empty for online devices and "off" otherwise. The ownership
                // slot is "owner" here, because shared devices were filtered out above.
                String para = ParamsUtils.toArrayParams("" + cameraId1, xmDevice.getmName(),
                        XmSysManager.getInstance().xmGetInfoManager(cameraId1).xmGetLocalCameraVersion(), "" + xmDevice.getmDevPara(), xmDevice.getmServerCode(), mdXmDevice.isOnline() ? "" : "off", xmDevice.isShared() ? "share" : "owner", imsi, cgsnString);
                String name = xmDevice.getmUuid();
                DebugLogger.debug(TAG + "getRedeemCodeDeviceInfo: name:param" + name + para);
                mDeviceInfo.put(name, para);
            }
        }
        String irlParam = ParamsUtils.toJsonObjectParams(mDeviceInfo);
        DebugLogger.debug(TAG + "getRedeemCodeDeviceInfo: irlParam: " + irlParam);
        return irlParam;
    }

    /**
     * Every non-4G page, not only the echoShow page, gets its parameters from
     * getEchoShowPurchaseParam.
     */
    public final String getPurchaseParam() {
        if (Mall4G){
            return  getMall4GParams();
        } else
            return getEchoShowPurchaseParam();
    }

    /**
     * Unlike getEchoShowPurchaseParam, this keeps the device parameter without stripping prefixes.
     * It also takes the username from AppTypeUtil.toPlatformUsername and the OS type from
     * SdkConfigHolder.identifierCode. It returns an empty string when the camera is not found.
     */
    public final String getGoogleBillingParam(){
        XmDevice xmDevice = xmSystem.xmFindDevice(cameraId);
        if (xmDevice != null) {
            String devPara = xmDevice.getmDevPara();
            String serverCode = xmDevice.getmServerCode();
            serverCode = XmDeviceUtil.isShowServerCode(serverCode) ? serverCode : "";
            PurchaseParam param = new PurchaseParam();
            param.setCameraId(cameraId);
            param.setDevPara(devPara);
            param.setUsername(AppTypeUtil.toPlatformUsername(xmSystem.xmGetCurAccount().getmUsername()));
            param.setOsType(SdkConfigHolder.identifierCode);
            param.setPageSign(pageSign);
            param.setServerCode(serverCode);
            DebugLogger.info(TAG+"xmGetUserLoginCountry: "+XmSysManager.getInstance().xmGetUserLoginCountry());
            param.setRegion(XmSysManager.getInstance().xmGetUserLoginCountry());


            DeviceManager2 iDevMonitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
            MdXmDevice mdXmDevice = iDevMonitor.getDeviceByCameraId(cameraId);
            if(mdXmDevice != null){
                param.setOnline(mdXmDevice.isOnline()?1:0);
            }
            param.setUuid(xmDevice.getmUuid());
            param.setDeviceName(xmDevice.getmName());
            DebugLogger.info(TAG+"getPuachaseParamWithGoogleBilling param: "+new Gson().toJson(param));
            String puachaseParam = urlProvider.buildParams(param);
            DebugLogger.info(TAG+"getPuachaseParamWithGoogleBilling puachaseParam: "+puachaseParam);
            return puachaseParam;
        }
        return "";
    }
    public final boolean startExternalIntent(String url) {
        DebugLogger.info("extracted: Enter other");
		Intent intent;
		// Parses intent: and other scheme URIs into an Intent. An unparsable URI shows a toast and
		// returns false.
		try {
			//解析链接为意图
			intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		} catch (URISyntaxException e) {
			ToastHelper.showLongText(hostActivity, "can not parse uri");
			return false;
		}
		//过滤非浏览器启动的链接
		intent.addCategory(Intent.CATEGORY_BROWSABLE);

		// Intents that no activity can take show a toast and return false, so the WebView may try
		// the URL itself.
		PackageManager pm = getPackageManager();
		ResolveInfo info = pm.resolveActivity(intent, 0);
		if (info == null) {
			ToastHelper.showLongText(hostActivity, "not install necessary app !");
			return false;
		}

		// Clearing the component and selector means the link cannot name a specific component, and
		// the system chooses only among browsable activities.
		intent.setComponent(null);
		intent.setSelector(null);

		try {
			// The request code -1 asks for no result back.
			startActivityIfNeeded(intent, -1);
		} catch (ActivityNotFoundException exc) {
			ToastHelper.showLongText(hostActivity, "Not install necessary app !");
			return false;
		}
		return true;
	}
    /**
     * Always posts to the fixed 4G store URL. The body is the parameter string's bytes in the
     * platform default charset, and the log line reads the activity's original intent, not the new
     * one.
     */
    public final void loadMall4GPurchase(final String purchaseParam){
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String puachaseUrl=null;
                DebugLogger.info(TAG+"4GNew_load "+getIntent().getScheme());
                puachaseUrl = "https://billing.example:20001/DcpUL/Store";
                DebugLogger.info(TAG+"purchases load: "+puachaseUrl);
                final String puachaseParam = purchaseParam;
                DebugLogger.debug(TAG+"run: "+puachaseParam);
                DebugLogger.info(TAG+"load puachaseUrl:"+ puachaseUrl+", puachaseParam:"+puachaseParam);
                final String postUrl = puachaseUrl;
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleBarHolder.getWebView().postUrl(postUrl,puachaseParam.getBytes());
                        DebugLogger.debug(TAG+"run: .getBytes = "+puachaseParam.getBytes());
                        DebugLogger.info(TAG+"loadUrlMall puachaseParam"+puachaseParam);
                    }
                });

            }
        });
    }

    /**
     * Looks up the title bar, back button, title text, progress bar and WebView by id. A layout
     * without one of those ids leaves that field null.
     */
    public static class TitleBarHolder {
        public RelativeLayout titleLayout;
        public AutoFitTextView titleText;
        public ImageButton backButton;
        public ProgressBar progressBar;
        public WebView webView;

        public TitleBarHolder(View view) {
            titleLayout = (RelativeLayout)view.findViewById(R.id.vTitle);
            backButton = (ImageButton)view.findViewById(R.id.vLeft);
            titleText = (AutoFitTextView)view.findViewById(R.id.vMiddle);
            progressBar = (ProgressBar)view.findViewById(R.id.vProgress);
            webView = (WebView)view.findViewById(R.id.vWebView);
        }

        public RelativeLayout getTitleLayout() {
            return titleLayout;
        }

        public AutoFitTextView getTitleText() {
            return titleText;
        }

        public ImageButton getBackButton() {
            return backButton;
        }

        public WebView getWebView() {
            return webView;
        }

        /**
         * Returns the value just assigned. onDestroy uses it to clear the reference.
         */
        public WebView setWebView(WebView webView) {
            return this.webView = webView;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }
    }

    /**
     * Counts outstanding consume results for one handlePurchases run. It has no locking, so every
     * count-down goes through a plain field decrement on whichever thread calls it.
     */
    public static class ConsumeCounter{
        public int count;
        public ConsumeCallback callback;

        /**
         * The static helpers just forward to the instance setters and countDown. handlePurchases
         * sets the count first and attaches the callback next.
         */
        public static void initCounter(ConsumeCounter counter, int count){
            counter.setCount(count);
        }

        public static void attachCallback(ConsumeCounter counter, ConsumeCallback callback){
            counter.setCallback(callback);
        }

        public static void countDownOf(ConsumeCounter counter){
            counter.countDown();
        }

        public final void setCount(int count){
            this.count = count;
        }

        public final void countDown(){
            --count;
            // The callback fires on every count-down that leaves the count at or below zero, not
            // only the first. With a count of 2, the second call fires it, and a third call fires
            // it again.
            if(count <= 0 && callback != null){
                callback.onFinished();
            }
        }

        public final void setCallback(ConsumeCallback callback){
            this.callback = callback;
        }

        /**
         * Called on the thread that made the final count-down, so UI work inside it must be posted
         * to the main thread.
         */
        public interface ConsumeCallback{
            void onFinished();
        }
    }
}
