// Stand-in for the Google Play Billing client library, 4.x API (billing service): a listener
// interface.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
