package com.cymetix.nearbymosques.helper;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Outcome of one native ad request made through {@link AdsManager}.
 */
public interface NativeAdListener {
    /**
     * Called once per ad delivered, so possibly several times for one request.
     */
    void onNativeAdLoaded(NativeAd nativeAd);

    /**
     * Despite its name, errorCode is the SDK's error object.
     */
    void onAdFailedToLoad(LoadAdError errorCode);
}
