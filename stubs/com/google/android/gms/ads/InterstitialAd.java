// Stand-in for the Google AdMob SDK (an ad service), written for this project from its callers; not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;

import standin.AdNetworkStandIn;

/**
 * An interstitial ad. loadAd fills when the ad unit id is not empty and fails otherwise, either
 * way on the main looper.
 */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdNetworkStandIn.load(adUnitId,
                () -> listener.onAdLoaded(),
                error -> listener.onAdFailedToLoad(error));
    }

    public void show() {
        AdNetworkStandIn.showFullScreen(context, adUnitId, listener::onAdClicked, listener::onAdClosed);
    }
}
