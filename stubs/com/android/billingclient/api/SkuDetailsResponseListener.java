// Stand-in for Google Play Billing 4.x: SkuDetailsResponseListener, gets the details of products.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
