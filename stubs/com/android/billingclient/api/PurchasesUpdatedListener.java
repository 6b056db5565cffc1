// Stand-in for the Google Play Billing client library, 4.x API (billing service): a listener
// interface.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
