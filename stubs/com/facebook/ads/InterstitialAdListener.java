// Stand-in for the Facebook Audience Network SDK (an ad service), written for this project from its callers; not the real SDK.
package com.facebook.ads;

/** The callbacks of an InterstitialAd. */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDismissed(Ad ad);
}
