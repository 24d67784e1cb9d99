// Stand-in for Google Play Billing 4.x: PurchasesResponseListener, gets the purchases a user owns.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
