// Stand-in for the Google Play Billing client library, 4.x API (billing service): a product
// that the store lists.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
