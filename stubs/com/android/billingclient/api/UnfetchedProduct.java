// Stand-in for Play Billing's UnfetchedProduct: a product asked for that the store did not return.
package com.android.billingclient.api;

public class UnfetchedProduct {
    final String productId;
    final String productType;

    UnfetchedProduct(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }
}
