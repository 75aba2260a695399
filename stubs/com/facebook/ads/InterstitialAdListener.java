// Stand-in for the ad network SDK, written for this project from its callers; not the real SDK.
package com.facebook.ads;

/** The callbacks of an InterstitialAd. */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDismissed(Ad ad);
}
