// Stand-in for the Facebook Audience Network SDK (an ad service), written for this project from its callers; not the real SDK.
package com.facebook.ads;

import android.content.Context;

import standin.AdNetworkStandIn;

/**
 * An interstitial ad of placementId. loadAd fills when placementId is not empty and fails
 * otherwise, either way on the main looper.
 */
public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdNetworkStandIn.load(placementId,
                () -> listener.onAdLoaded(this),
                error -> listener.onError(this, new AdError(error)));
    }

    public void show() {
        AdNetworkStandIn.showFullScreen(context, placementId,
                () -> listener.onAdClicked(this), () -> listener.onInterstitialDismissed(this));
    }
}
