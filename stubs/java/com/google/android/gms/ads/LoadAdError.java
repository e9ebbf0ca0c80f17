/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.LoadAdError, written for this app
 * from its own call sites (com.norvaro.transport.MyAds, Home, Home_eCount). It is NOT the Mobile
 * Ads SDK: ads are not part of this build, so nothing is ever requested, loaded or shown.
 * The reason an ad did not load; getMessage() gives it.
 */
package com.google.android.gms.ads;

public class LoadAdError {

    private final String message;

    public LoadAdError(String message) {
        this.message = message == null ? "" : message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError: " + message;
    }
}
