// Stand-in for the Google AdMob SDK (an ad service), written for this project from its callers; not the real SDK.
package com.google.android.gms.ads;

/** The events of an ad; override the ones needed. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(String error) {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
