/*
 * Wraps one BillingManager in a lazily created shared instance that queries subscription and
 * lifetime product details, starts purchases and reacts to purchase results. initBillingManager
 * must run first, because every other method does nothing while the manager is null. When setup
 * finishes, product details are loaded into BillingConstants.SKUDETAILS_MAP and, if requested,
 * owned purchases are queried. Purchase results update the subscribe info and set
 * GlobalSetting.isVip. They also send a success or expired broadcast, and the loading dialog is
 * hidden afterwards.
 */
package com.renletra.learnlanguage.v4purple.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.renletra.learnlanguage.common.BillingConstants;
import com.renletra.learnlanguage.common.BillingManager;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.model.ConstValue;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.utils.ProgressUtils;
import com.renletra.learnlanguage.v4purple.utils.SubscribeJsonUtils;

import java.util.ArrayList;
import java.util.List;

public class BillingSubscribe {
    public BillingManager mBillingManager;
    private Context mCtx;

    static BillingSubscribe billingSubscribe;

    /**
     * The first caller's context is kept for the life of the instance, and contexts passed later
     * are ignored. Because initBillingManager casts it to Activity, that first context must be an
     * Activity.
     */
    public static BillingSubscribe sharedInstance(Context context) {
        if (billingSubscribe == null) {
            billingSubscribe = new BillingSubscribe(context);
        }
        return billingSubscribe;
    }

    public BillingSubscribe(Context ctx) {
        mCtx = ctx;
    }

    public void initBillingManager(final boolean bCheckQueryStatus) {
        // Only the first call builds the manager; later calls, including their bCheckQueryStatus
        // value, have no effect.
        if (mBillingManager == null) {
            mBillingManager = new BillingManager((Activity) mCtx, new BillingManager.BillingUpdatesListener() {
                @Override
                public void onBillingClientSetupFinished() {
//                    全部订阅品查询
                    BillingSubscribe.this.onBillingInitCallBack();
                    // Product details are always requested after setup, before the optional query
                    // of owned purchases.
                    if (bCheckQueryStatus) {
                        BillingSubscribe.this.checkSubscribeState();
                    }
                }

                @Override
                public void onConsumeFinished(String token, BillingResult result) {

                }

                @Override
                public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
                    // Any other response code skips all processing and only hides the loading
                    // dialog below.
                    if (resultCode == BillingClient.BillingResponseCode.OK) {
                        // bMethodSuccess accumulates with |=, so one purchased monthly or yearly
                        // item is enough. bForeverSuccess is reassigned instead, so it reflects
                        // the last lifetime purchase in the list.
                        boolean bMethodSuccess = false;
                        boolean bForeverSuccess = false;
                        if (purchases != null) {
                            String strTheSku;
                            for (Purchase purchase : purchases) {
                                ArrayList<String> skus = purchase.getSkus();
                                strTheSku = "";
                                // Only the first SKU of each purchase is checked; an empty SKU
                                // list leaves an empty string that matches no product.
                                if (skus.size() > 0) {
                                    strTheSku = skus.get(0);
                                }
                                if (BillingConstants.RENLETRA_NEWPLUS_1M.equals(strTheSku) || BillingConstants.RENLETRA_NEWPLUS_1Y.equals(strTheSku)) {
                                    bMethodSuccess |= purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        // 确认(Acknowledge)未确认的订单
                                        if (!purchase.isAcknowledged()) {
                                            // The buy events below are logged only in this
                                            // not-yet-acknowledged branch, so a purchase that was
                                            // already acknowledged does not log them again.
                                            mBillingManager.acknowledgePurchase(purchase.getPurchaseToken());
                                            if (BillingConstants.RENLETRA_NEWPLUS_1M.equals(strTheSku)) {
                                                FirebaseUtils.logEvent(mCtx, "20_NEW_VIP_BUYOK_MONTH");
                                            } else if (BillingConstants.RENLETRA_NEWPLUS_1Y.equals(strTheSku)) {
                                                FirebaseUtils.logEvent(mCtx, "20_NEW_VIP_BUYOK_TRIAL");
                                            }
                                        }

                                        SubscribeJsonUtils.updateSubscribeSuccessInfo(mCtx, strTheSku);
                                    }
                                } else if (BillingConstants.RENLETRA_NEWPLUS_LIFETIME.equals(strTheSku)) {
                                    // Lifetime purchases are not acknowledged here; they only set
                                    // the flag, log the event and update the subscribe info.
                                    bForeverSuccess = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                                    if (bForeverSuccess) {
                                        FirebaseUtils.logEvent(mCtx, "20_NEW_VIP_BUYOK_LIFETIME");

                                        SubscribeJsonUtils.updateSubscribeSuccessInfo(mCtx, strTheSku);
                                    }
                                }
                            }
                        }
                        Intent it = new Intent();
                        // A null purchase list with an OK code also lands here. The VIP flag is
                        // cleared and the expired action is set only when updateSubscribeExpired
                        // returns true.
                        if (!bMethodSuccess && !bForeverSuccess) {
                            if (SubscribeJsonUtils.updateSubscribeExpired(mCtx)) {
                                GlobalSetting.isVip = false;
                                it.setAction(ConstValue.ACTION_SUBSCRIBE_EXPIRED);
                            }
                        } else {
                            FirebaseUtils.logEvent(mCtx, "20_NEW_VIP_BUYOK_ALL");
                            GlobalSetting.isVip = true;
                            it.setAction(ConstValue.ACTION_SUBSCRIBE_SUCCESS);
                        }
                        mCtx.sendBroadcast(it);
                    }
                    // 隐藏对话框
                    ProgressUtils.sharedInstance(mCtx).hideLoadingDialog();
                }
            });
        }
    }

    public BillingManager getmBillingManager() {
        return mBillingManager;
    }

    /**
     * Called from the setup listener before the optional purchase check; a subclass can override
     * it to change what runs after setup.
     */
    protected void onBillingInitCallBack() {
//        全部订阅品查询
        queryAllSubscribe();
    }

    // 查询已购买的订阅品
    public void checkSubscribeState() {
        // No-op until initBillingManager has created the manager.
        if (mBillingManager != null) {
            mBillingManager.queryPurchases();
        }
    }

    // 购买订阅品
    public void startToSubscribe(SkuDetails skuDetails) {
        // No-op until initBillingManager has created the manager.
        if (mBillingManager != null) {
            // 开启购买
            mBillingManager.initiatePurchaseFlow(skuDetails);
        }
    }

    // 获取订阅品列表
    public void queryAllSubscribe() {
        // 先生成要查询的订阅品列表
        List<String> skuList = new ArrayList<>();
        // Copies the subscription IDs into a fresh list for the query.
        for (String str : BillingConstants.arraySubsProductIds) {
            skuList.add(str);
        }

        if (mBillingManager != null) {
            // The two queries run asynchronously and may answer in any order. Both write into the
            // same map keyed by SKU, so a repeated SKU keeps the last answer. The response code is
            // not checked, and an empty or null list leaves the map unchanged.
            mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult resultCode, List<SkuDetails> skuDetailsList) {
                    // 保存各订阅品的详细信息
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        for (SkuDetails details : skuDetailsList) {
                            BillingConstants.SKUDETAILS_MAP.put(details.getSku(), details);
                        }
                    }
                }
            });

            // 查询永久类型信息
            ArrayList<String> inAppList = new ArrayList<>();
            inAppList.add(BillingConstants.RENLETRA_NEWPLUS_LIFETIME);

            mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, inAppList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult resultCode, List<SkuDetails> skuDetailsList) {
                    // 保存各订阅品的详细信息
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        for (SkuDetails details : skuDetailsList) {
                            BillingConstants.SKUDETAILS_MAP.put(details.getSku(), details);
                        }
                    }
                }
            });
        }
    }
}
