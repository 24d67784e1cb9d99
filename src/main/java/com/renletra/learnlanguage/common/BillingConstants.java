/*
 * Global billing flags and product ids shared between screens. Everything except the ids is static
 * and mutable and lasts for the life of the process.
 */
package com.renletra.learnlanguage.common;

import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.Map;

/**
 * Store product ids and the billing state shared by the screens.
 */
public final class BillingConstants {
    /**
     * Set by the v1 purchase listeners when a "1month", "3months" or "1year" purchase is found.
     */
    public static boolean IS_MONTH_SUBSCRIBE = false;
    /**
     * Same meaning as IS_MONTH_SUBSCRIBE, for the 3-month and 1-year products.
     */
    public static boolean IS_MONTH3_SUBSCRIBE = false;
    public static boolean IS_YEAR_SUBSCRIBE = false;

    /**
     * Store details of every product queried so far, keyed by product id.
     */
    public static Map<String, SkuDetails> SKUDETAILS_MAP = new HashMap<>();

    // v4 products
    public static final String RENLETRA_NEWPLUS_1M = "renletra_newplus_1m";
    public static final String RENLETRA_NEWPLUS_1Y = "renletra_newplus_1y";
    public static final String RENLETRA_NEWPLUS_LIFETIME = "renletra_newplus_lifetime";

    /**
     * The v4 subscriptions; the lifetime product is a one-time (INAPP) purchase.
     */
    public static String[] arraySubsProductIds = {RENLETRA_NEWPLUS_1M, RENLETRA_NEWPLUS_1Y};
}
