// Stand-in for Google Mobile Ads (19.x API): MobileAds. No ad network here; initialising only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
        // Only logs, where the library starts the SDK.
        Log.d("MobileAds", "initialize " + applicationCode);
    }
}
