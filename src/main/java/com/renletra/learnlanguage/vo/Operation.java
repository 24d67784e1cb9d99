/*
 * Plain holder pairing an int code with an argument Bundle. Both fields are 0 and null until the
 * setters run, and the getters return the stored values as they are.
 */
package com.renletra.learnlanguage.vo;

import android.os.Bundle;

/**
 * A visited fragment (its FragmentManage index and arguments) in BaseActivity_v1's back history.
 */
public class Operation {
    private int code;
    private Bundle bundle;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
