/*
 * Receives the outcome of one speech request, together with the text it was made for.
 */
package com.renletra.learnlanguage.service;

import java.io.InputStream;

public interface AmazonPollyRequestCallback {
    void onSuccess(InputStream inputStream, String text);
    void onFailure(String error, String content);

}
