/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.MobileAds, written for this app
 * from its own call sites (com.norvaro.transport.MyAds, Home, Home_eCount). It is NOT the Mobile
 * Ads SDK: ads are not part of this build, so nothing is ever requested, loaded or shown.
 * initialize() sets nothing up; with a listener it reports completion (of nothing) on the
 * main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (listener == null) {
            return;
        }
        final InitializationStatus status = new InitializationStatus() {
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(status);
            }
        });
    }
}
