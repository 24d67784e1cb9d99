// Stand-in for Google Mobile Ads (19.x API): UnifiedNativeAd, a loaded native ad; this one has no content.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
