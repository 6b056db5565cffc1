// Stand-in for the Google Play Billing client library, 4.x API (billing service): a listener
// interface.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
