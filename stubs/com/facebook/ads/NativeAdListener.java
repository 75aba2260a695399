// Stand-in for the Facebook Audience Network SDK (an ad service), written for this project from its callers; not the real SDK.
package com.facebook.ads;

/** The callbacks of a NativeAd. */
public interface NativeAdListener extends AdListener {
    void onLoggingImpression(Ad ad);

    void onMediaDownloaded(Ad ad);
}
