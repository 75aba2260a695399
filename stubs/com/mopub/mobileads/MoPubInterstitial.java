// Stand-in for the MoPub SDK (an ad service), written for this project from its callers; not the real SDK.
package com.mopub.mobileads;

import android.content.Context;

import standin.AdNetworkStandIn;

/**
 * An interstitial ad of adUnitId. load fills when adUnitId is not empty and fails otherwise,
 * either way on the main looper.
 */
public class MoPubInterstitial {
    private final Context context;
    private final String adUnitId;
    private InterstitialAdListener listener;

    public MoPubInterstitial(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdNetworkStandIn.load(adUnitId,
                () -> listener.onInterstitialLoaded(this),
                error -> listener.onInterstitialFailed(this, error));
    }

    public void show() {
        AdNetworkStandIn.showFullScreen(context, adUnitId,
                () -> listener.onInterstitialClicked(this), () -> listener.onInterstitialDismissed(this));
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, String error);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
