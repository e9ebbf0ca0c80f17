/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.initialization.InitializationStatus, written for this app
 * from its own call sites (com.norvaro.transport.MyAds, Home, Home_eCount). It is NOT the Mobile
 * Ads SDK: ads are not part of this build, so nothing is ever requested, loaded or shown.
 * A marker handed to OnInitializationCompleteListener; it carries no data.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
