/*
 * Stand-in for the Google Mobile Ads SDK (not served here), with only the members the app calls.
 */
package com.google.android.gms.ads.nativead;

public class NativeAd {

    private final String mHeadline;

    /**
     * Can be built directly here, while the SDK's NativeAd is abstract.
     */
    public NativeAd(String headline) {
        mHeadline = headline;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
