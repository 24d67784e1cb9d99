// Stand-in for Google Play Billing 4.x: BillingClient. There is no store here; it answers as for
// a user who has bought nothing: the connection is set up, every product id asked for has details
// (a small price list below), no purchases are owned, and a purchase flow ends USER_CANCELED.
// Only a test may hand it purchases, through testPurchases. Every answer comes on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BillingClient {
    /**
     * Four of the library's response codes, with its values; others such as ERROR are absent.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Test hook, empty unless a test fills it: the purchases the user owns, by SkuType. They are
     * what queryPurchasesAsync returns, and a purchase flow for one of their products ends OK
     * with that purchase. No app code touches it.
     */
    public static final Map<String, List<Purchase>> testPurchases = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored; the library uses it to reach the Google Play billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * There is no isReady() check here, nor in queryPurchasesAsync or acknowledgePurchase: they
     * answer OK before startConnection is done or after endConnection, where the library answers
     * SERVICE_DISCONNECTED.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> skuDetailsList = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            skuDetailsList.add(storeDetails(sku, params.getSkuType()));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK), skuDetailsList);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult launchResult = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        final List<Purchase> bought = new ArrayList<>();
        SkuDetails skuDetails = params.getSkuDetails();
        for (Purchase purchase : ownedPurchases(skuDetails.getType())) {
            if (purchase.getSkus().contains(skuDetails.getSku())) {
                bought.add(purchase);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (launchResult.getResponseCode() != BillingResponseCode.OK) {
                    purchasesUpdatedListener.onPurchasesUpdated(launchResult, null);
                } else if (bought.isEmpty()) {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                } else {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), bought);
                }
            }
        });
        return launchResult;
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<>(ownedPurchases(skuType));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        for (List<Purchase> purchases : testPurchases.values()) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.setAcknowledged();
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
            }
        });
    }

    private static List<Purchase> ownedPurchases(String skuType) {
        List<Purchase> purchases = testPurchases.get(skuType);
        return purchases == null ? Collections.<Purchase>emptyList() : purchases;
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /** The stand-in store's price list: the price and period follow the product id's wording. */
    private static SkuDetails storeDetails(String sku, String skuType) {
        String lower = sku.toLowerCase();
        long micros;
        String period;
        if (lower.contains("lifetime")) {
            micros = 99990000L;
            period = null;
        } else if (lower.contains("1y") || lower.contains("year")) {
            micros = 39990000L;
            period = "P1Y";
        } else if (lower.contains("3m")) {
            micros = 24990000L;
            period = "P3M";
        } else {
            micros = 9990000L;
            period = "P1M";
        }
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", skuType);
            json.put("price", String.format(Locale.US, "$%.2f", micros / 1000000.0));
            json.put("price_amount_micros", micros);
            json.put("price_currency_code", "USD");
            json.put("title", sku);
            if (SkuType.SUBS.equals(skuType) && period != null) {
                json.put("subscriptionPeriod", period);
            }
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even without a listener or enablePendingPurchases(); the library's build() throws
         * IllegalArgumentException in either case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
