// Stand-in for Google Mobile Ads (19.x API): AdRequest, built with its Builder; carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
