package com.renletra.learnlanguage.service;

/**
 * onSuccess fires when playback starts, onStop when it ends or is replaced, and onFailure
 * otherwise.
 */
public interface ISpeakCallback {
    void onSuccess(String result);

    void onFailure(String errorMsg, String text);

    void onStop(String result);
}
