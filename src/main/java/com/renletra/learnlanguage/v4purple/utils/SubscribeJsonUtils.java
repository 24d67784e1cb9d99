/*
 * Keeps the subscription state as one JSON record holding purchase time, SKU, a success flag and
 * an expired flag. The record is encrypted with EncryptUtils under ConstValue.HAHAHA and stored in
 * DBService under PK_PURCHASED_INFO. updateSubscribeSuccessInfo overwrites the record after a
 * purchase, and updateSubscribeExpired rewrites it. isSubscribeSuccess decrypts it and reports
 * whether it is not marked expired. All three must agree on the key and the JSON field names,
 * because each read decrypts and parses what the writers produced.
 */
package com.renletra.learnlanguage.v4purple.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renletra.learnlanguage.common.BillingConstants;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.v4purple.model.ConstValue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeJsonUtils {
    /**
     * Field names inside the encrypted record; renaming one makes existing records read back with
     * that field missing.
     */
    static String KEY_PURCHASE_DT = "purchase_dt";
    static String KEY_PURCHASE_SKU = "purchase_sku";
    static String KEY_IS_SUCCESS = "is_success";
    static String KEY_IS_EXPIRED = "is_expired";

    public static void updateSubscribeSuccessInfo(Context context, String sku)
    {
        JSONObject jsonObject = new JSONObject();
        Date dateTime = new Date();
        // The timestamp is stored as text in the device's default time zone, not as epoch
        // milliseconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            jsonObject.put(KEY_PURCHASE_DT, dateFormat.format(dateTime));
            jsonObject.put(KEY_PURCHASE_SKU, sku);
            jsonObject.put(KEY_IS_SUCCESS, true);
            jsonObject.put(KEY_IS_EXPIRED, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put failed, the partly filled object is still serialized and stored.
        String szJsonInfo = jsonObject.toString();

        EncryptUtils encryptUtils = EncryptUtils.getInstance(context);
        szJsonInfo = encryptUtils.encrypt(ConstValue.HAHAHA, szJsonInfo);

        DBService.getInstance().setParamValue(DBService.PK_PURCHASED_INFO, szJsonInfo);
    }

    public static boolean updateSubscribeExpired(Context context)
    {
        boolean bLifetime = false;
        String szGoogleInfo = DBService.getInstance().getParamValue(DBService.PK_PURCHASED_INFO);
        // With no stored record, this returns true without writing anything.
        if(TextUtils.isEmpty(szGoogleInfo))
            return true;

        EncryptUtils encryptUtils = EncryptUtils.getInstance(context);
        szGoogleInfo = encryptUtils.decrypt(ConstValue.HAHAHA, szGoogleInfo);

        try {
            JSONObject jsonObject = new JSONObject(szGoogleInfo);
            String szSku = jsonObject.optString(KEY_PURCHASE_SKU);
            // The lifetime SKU keeps its is_expired value and the method returns false. Any other
            // SKU is marked expired and the method returns true. In both cases the record is
            // re-encrypted and written back.
            if(BillingConstants.RENLETRA_NEWPLUS_LIFETIME.equals(szSku))
                bLifetime = false;
            else{
                jsonObject.put(KEY_IS_EXPIRED, true);
                bLifetime = true;
            }

            String szTemp = jsonObject.toString();
            szTemp = encryptUtils.encrypt(ConstValue.HAHAHA, szTemp);

            DBService.getInstance().setParamValue(DBService.PK_PURCHASED_INFO, szTemp);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure nothing is written and the flag, still false, is returned.
            return bLifetime;
        }
        return bLifetime;
    }

    public static boolean isSubscribeSuccess(Context context)
    {
        String szGoogleInfo = DBService.getInstance().getParamValue(DBService.PK_PURCHASED_INFO);
        // No record means not subscribed.
        if(TextUtils.isEmpty(szGoogleInfo))
            return false;

        EncryptUtils encryptUtils = EncryptUtils.getInstance(context);
        szGoogleInfo = encryptUtils.decrypt(ConstValue.HAHAHA, szGoogleInfo);
        boolean bExpired;
        try {
            JSONObject jsonObject = new JSONObject(szGoogleInfo);
            // optBoolean yields false when is_expired is absent, so a record without that field
            // counts as active.
            bExpired = jsonObject.optBoolean(KEY_IS_EXPIRED);
        } catch (JSONException e) {
            e.printStackTrace();
            // Data that cannot be parsed after decryption is treated as not subscribed.
            return false;
        }
         return !bExpired;
    }
}
