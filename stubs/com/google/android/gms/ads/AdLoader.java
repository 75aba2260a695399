// Stand-in for the Google AdMob SDK (an ad service), written for this project from its callers; not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;

import standin.AdNetworkStandIn;

/**
 * Loads a native ad of adUnitId. loadAd fills when adUnitId is not empty and fails otherwise,
 * either way on the main looper.
 */
public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        AdNetworkStandIn.load(adUnitId,
                () -> nativeAdListener.onNativeAdLoaded(new NativeAd(adUnitId, adListener)),
                adListener::onAdFailedToLoad);
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener nativeAdListener) {
            this.nativeAdListener = nativeAdListener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
