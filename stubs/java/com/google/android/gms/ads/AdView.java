/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdView, written for this app
 * from its own call sites (com.norvaro.transport.MyAds, Home, Home_eCount). It is NOT the Mobile
 * Ads SDK: ads are not part of this build, so nothing is ever requested, loaded or shown.
 * A View with the XML constructors that draws nothing and takes no space when wrap_content;
 * loadAd does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Does nothing: no ad is requested. */
    public void loadAd(AdRequest adRequest) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Empty content: 0x0 unless the layout gives an exact size.
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }
}
