/*
 * Builds a new AdLoader for each call and asks it for up to count native ads of the given ad unit.
 * Each ad that loads is passed separately to the listener's onNativeAdLoaded, and a load failure
 * goes to onAdFailedToLoad with the SDK's error.
 */
package com.cymetix.nearbymosques.helper;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * Requests native ads from the ads SDK and hands each outcome to a {@link NativeAdListener}.
 */
public class AdsManager {

    private final Context mContext;

    public AdsManager(Context context) {
        mContext = context;
    }

    public void createNativeAds(int count, String adUnitId, NativeAdListener listener) {
        AdLoader adLoader = new AdLoader.Builder(mContext, adUnitId)
                .forNativeAd(listener::onNativeAdLoaded)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        listener.onAdFailedToLoad(loadAdError);
                    }
                })
                .build();
        // The second argument is the maximum number of ads requested, so fewer callbacks than
        // count may arrive.
        adLoader.loadAds(new AdRequest.Builder().build(), count);
    }
}
