/*
 * Wraps one BillingClient per screen. The constructor connects and, on success, calls
 * onBillingClientSetupFinished. Every later request goes through executeServiceRequest, which runs
 * it at once when connected, or reconnects and runs it only if that setup succeeds. Results of the
 * store's purchase flow, of the purchases query and of a missing product all reach the listener's
 * onPurchasesUpdated as a response code plus a list. mIsServiceConnected is the shared state: it
 * is set on successful setup and cleared on disconnect.
 */
package com.renletra.learnlanguage.common;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one billing client for a screen and reports setup and purchases to its listener.
 * Requests made before the connection is up run once it is.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, BillingResult result);

        void onPurchasesUpdated(int resultCode, List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final BillingClient mBillingClient;
    /**
     * Written from the billing callbacks and read before each request to decide whether to
     * reconnect.
     */
    private boolean mIsServiceConnected;

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // The Billing Library requires enablePendingPurchases before build. setListener(this)
        // sends purchase-flow results to onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
            }
        });
    }

    /**
     * End of a purchase flow: OK with the purchases, or the error (USER_CANCELED...) with null.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only the response code is passed on, not the debug message. purchases can be null on
        // error, so listeners must check for it.
        mBillingUpdatesListener.onPurchasesUpdated(billingResult.getResponseCode(), purchases);
    }

    /**
     * A null skuDetails (details not loaded) is reported as ITEM_UNAVAILABLE.
     */
    public void initiatePurchaseFlow(final SkuDetails skuDetails) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the runnable, so if setup fails neither the purchase flow
                // nor this error report happens.
                if (skuDetails == null) {
                    mBillingUpdatesListener.onPurchasesUpdated(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, null);
                    return;
                }
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                // The outcome of the flow arrives later through onPurchasesUpdated, not from this
                // call.
                mBillingClient.launchBillingFlow(mActivity, params);
            }
        });
    }

    public void querySkuDetailsAsync(final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // itemType is BillingClient.SkuType SUBS or INAPP; ids of the other type get no
                // details. Results go straight to the caller's listener.
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
                mBillingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    /**
     * Reports the owned subscriptions and one-time products together through onPurchasesUpdated.
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(final BillingResult subsResult, List<Purchase> subsPurchases) {
                        // Copied because the INAPP results are appended to it. The two queries run
                        // one after the other so the listener receives a single combined list.
                        final List<Purchase> purchases = new ArrayList<>(subsPurchases);
                        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult inAppResult, List<Purchase> inAppPurchases) {
                                purchases.addAll(inAppPurchases);
                                // The first non-OK code wins, subscriptions checked first. For
                                // example, SUBS OK with INAPP SERVICE_UNAVAILABLE gives
                                // SERVICE_UNAVAILABLE, and both OK gives OK. The purchases found
                                // are passed on even when the code is not OK.
                                int responseCode = subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                                        ? subsResult.getResponseCode() : inAppResult.getResponseCode();
                                Log.d(TAG, "queryPurchases: " + responseCode + ", " + purchases.size() + " purchases");
                                mBillingUpdatesListener.onPurchasesUpdated(responseCode, purchases);
                            }
                        });
                    }
                });
            }
        });
    }

    public void acknowledgePurchase(final String purchaseToken) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // The result is only logged; a failed acknowledgement is neither retried
                        // nor reported to the listener.
                        Log.d(TAG, "acknowledgePurchase: " + billingResult.getResponseCode());
                    }
                });
            }
        });
    }

    public void destroy() {
        // endConnection is called only when the client reports that it is ready.
        if (mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "setup finished: " + billingResult.getResponseCode());
                // Any other code leaves the flag unchanged and the runnable unrun, with no retry
                // and no call to the listener.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    executeOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is cleared; the next request through executeServiceRequest starts
                // a new connection.
                mIsServiceConnected = false;
            }
        });
    }

    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // Nothing is queued: each call made while disconnected starts its own connection
            // attempt, with its runnable as the success action.
            startServiceConnection(runnable);
        }
    }
}
