/*
 * Sends a GET to the translation server's translate endpoint with the text and target language as
 * query parameters, then parses the JSON reply into a Translation with Gson. Every outcome is
 * passed on to the caller's callback. The returned Cancelable lets the caller stop the request,
 * which then ends in onCancelled.
 */
package com.renletra.learnlanguage.service;

import com.google.gson.Gson;
import com.renletra.learnlanguage.v4purple.utils.HttpHelper;
import com.renletra.learnlanguage.vo.Translation;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Translation server client: asks for a word or sentence in the target language.
 */
public class TranslateService {

    private static TranslateService instance;

    public static TranslateService getInstance() {
        if (instance == null) {
            synchronized (TranslateService.class) {
                if (instance == null) {
                    instance = new TranslateService();
                }
            }
        }
        return instance;
    }

    /**
     * The translation server's base URL, set by the system property "learnlanguage.translateServer".
     * targetLang is a locale language code such as "en" or "ja". An unknown text arrives as onError.
     */
    public Callback.Cancelable tranlate(String text, String targetLang, final Callback.CommonCallback<Translation> callback) {
        // "translate" is appended directly to the base, so the base must end with "/" for the path
        // to be right.
        RequestParams params = new RequestParams(System.getProperty("learnlanguage.translateServer", HttpHelper.getPerfixAdminUrl()) + "translate");
        params.addQueryStringParameter("text", text);
        params.addQueryStringParameter("target", targetLang);
        return x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A new Gson is made for each reply; an empty body makes fromJson return null, and
                // that null is what the callback receives.
                callback.onSuccess(new Gson().fromJson(result, Translation.class));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                callback.onFinished();
            }
        });
    }
}
