// Stand-in for Google Play Billing 4.x: BillingClientStateListener, told how a connection went.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
