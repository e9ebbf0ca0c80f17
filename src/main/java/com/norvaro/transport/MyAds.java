/*
 * Gates ads on MySession.versionCode. Only when it returns "0" are the ads library initialised,
 * banners loaded and interstitials requested; otherwise banners are hidden and interstitial
 * requests do nothing. A static counter throttles interstitials, so callers passing false still
 * get one every so often.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.norvaro.utils.MySession;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class MyAds {
    /**
     * Shared by all callers: initialize sets it to 1 and fullscreen cycles it.
     */
    public static int adsCount = 0;

    public static void initialize(Activity activity) {
        if (MySession.versionCode(activity).equals("0")) {
            MobileAds.initialize(activity);
            adsCount = 1;

            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });
        }


    }

    public static void banner(final Activity activity, AdView mAdView) {


        if (MySession.versionCode(activity).equals("0")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            // Hidden so no empty ad space is left in the layout.
            mAdView.setVisibility(View.GONE);
        }


    }

    public static void fullscreen(final Activity activity, boolean isView) {

        // Forces an interstitial once the count reaches 30. Starting from 1 after initialize, the
        // thirtieth call finds 30, resets the count to 0 and shows an ad. Calls with isView true
        // still advance the count.
        if (adsCount >= 30) {
            adsCount = 0;
            isView = true;
        } else {
            adsCount = adsCount + 1;
        }
        if (isView) {

            if (MySession.versionCode(activity).equals("0")) {

                AdRequest adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(activity, activity.getString(R.string.ads_fullscreen), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The ad is shown as soon as it finishes loading, on the activity passed
                        // in.
                        interstitialAd.show(activity);

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("InterstitialAd", "" + loadAdError.getMessage().toString());

                    }
                });
            }

        }

    }

}
