// Stand-in for Play Billing's BillingClient (Play Billing is not served here). There is no Play
// Store on this machine, so the client answers BILLING_UNAVAILABLE and nothing is ever paid; only a
// test's own call to installStoreForTest gives it a store holding the purchases the test made.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    static List<Purchase> storePurchases;

    /** Test hook: a store that holds these purchases; null takes the store away again. */
    public static void installStoreForTest(List<Purchase> purchases) {
        storePurchases = purchases;
    }

    final PurchasesUpdatedListener listener;
    boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * No listener or pending-purchases check here; Play Billing's build() throws
         * IllegalArgumentException without them.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    BillingResult storeResult() {
        return storePurchases == null || !ready
                ? result(BillingResponseCode.BILLING_UNAVAILABLE, "Play Store is not installed")
                : result(BillingResponseCode.OK, "");
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = storePurchases != null;
        // Calls back at once on the caller's thread, where Play Billing reports setup
        // asynchronously.
        stateListener.onBillingSetupFinished(storeResult());
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Returns every stored purchase whatever product type is asked for; Play Billing returns only
     * that type's.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>();
        if (ready) {
            owned.addAll(storePurchases);
        }
        responseListener.onQueryPurchasesResponse(storeResult(), owned);
    }

    /** The store sells nothing here: every product asked for comes back unfetched. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            unfetched.add(new UnfetchedProduct(product.productId, product.productType));
        }
        responseListener.onProductDetailsResponse(storeResult(),
                new QueryProductDetailsResult(new ArrayList<ProductDetails>(), unfetched));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult res = storeResult();
        if (res.getResponseCode() == BillingResponseCode.OK) {
            Purchase found = null;
            for (Purchase p : storePurchases) {
                if (p.getPurchaseToken().equals(params.purchaseToken)) {
                    found = p;
                }
            }
            if (found == null) {
                res = result(BillingResponseCode.ITEM_NOT_OWNED, "no purchase with this token");
            } else {
                storePurchases.remove(found);
            }
        }
        responseListener.onConsumeResponse(res, params.purchaseToken);
    }

    /** No payment sheet can open: the flow ends unpaid and the listener hears so. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult res = ready
                ? result(BillingResponseCode.ITEM_UNAVAILABLE, "the store sells nothing here")
                : storeResult();
        if (listener != null) {
            listener.onPurchasesUpdated(res, null);
        }
        return res;
    }
}
