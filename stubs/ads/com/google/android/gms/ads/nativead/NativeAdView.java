/*
 * Stand-in for the Google Mobile Ads SDK (not served here), with only the members the app calls.
 * It shows its child views and keeps the ad and the headline view that it is given.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    private NativeAd mNativeAd;
    private View mHeadlineView;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    /**
     * Only stores the ad and records no impressions or clicks, unlike the SDK.
     */
    public void setNativeAd(NativeAd nativeAd) {
        mNativeAd = nativeAd;
    }
}
