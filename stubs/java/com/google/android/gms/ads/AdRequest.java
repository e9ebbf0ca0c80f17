/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdRequest, written for this app
 * from its own call sites (com.norvaro.transport.MyAds, Home, Home_eCount). It is NOT the Mobile
 * Ads SDK: ads are not part of this build, so nothing is ever requested, loaded or shown.
 * An empty request object, built with new AdRequest.Builder().build().
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
