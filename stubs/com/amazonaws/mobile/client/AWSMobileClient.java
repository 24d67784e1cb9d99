// Stand-in for the AWS Mobile Client: AWSMobileClient, the credentials for the speech service.
// There is no AWS sign-in here: initialize() reports its result at once, on the caller's thread.
package com.amazonaws.mobile.client;

import android.content.Context;

public class AWSMobileClient {
    private static AWSMobileClient instance;

    private AWSMobileClient() {
    }

    public static synchronized AWSMobileClient getInstance() {
        if (instance == null) {
            instance = new AWSMobileClient();
        }
        return instance;
    }

    public void initialize(Context context, Callback<UserStateDetails> callback) {
        callback.onResult(new UserStateDetails());
    }
}
