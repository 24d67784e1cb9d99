// Stand-in for the AWS Mobile Client: Callback, told how an asynchronous call ended.
package com.amazonaws.mobile.client;

public interface Callback<R> {
    void onResult(R result);

    void onError(Exception e);
}
