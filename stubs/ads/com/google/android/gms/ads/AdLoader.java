/*
 * Stand-in for the Google Mobile Ads SDK (not served here), with only the members the app calls.
 * It loads nothing from a network: each ad asked for is answered on the main looper, filled when
 * the unit id has the form ca-app-pub-DIGITS/DIGITS and failed otherwise.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.regex.Pattern;

public class AdLoader {

    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");

    private final String mAdUnitId;
    private final NativeAd.OnNativeAdLoadedListener mNativeAdListener;
    private final AdListener mAdListener;

    private AdLoader(Builder builder) {
        mAdUnitId = builder.mAdUnitId;
        mNativeAdListener = builder.mNativeAdListener;
        mAdListener = builder.mAdListener;
    }

    /**
     * Ignores adRequest and answers every one of maxNumberOfAds, while the SDK loads at most five
     * per call.
     */
    public void loadAds(AdRequest adRequest, int maxNumberOfAds) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (int i = 1; i <= maxNumberOfAds; i++) {
            String headline = "Ad " + i + " of unit " + mAdUnitId;
            mainHandler.post(() -> {
                if (AD_UNIT_ID.matcher(mAdUnitId).matches()) {
                    mNativeAdListener.onNativeAdLoaded(new NativeAd(headline));
                } else {
                    mAdListener.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id " + mAdUnitId));
                }
            });
        }
    }

    public static class Builder {
        private final String mAdUnitId;
        private NativeAd.OnNativeAdLoadedListener mNativeAdListener;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            mNativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
