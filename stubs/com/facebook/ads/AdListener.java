// Stand-in for the Facebook Audience Network SDK (an ad service), written for this project from its callers; not the real SDK.
package com.facebook.ads;

/** The callbacks shared by all ads. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
