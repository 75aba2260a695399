// Stand-in for the Google AdMob SDK (an ad service), written for this project from its callers; not the real SDK.
package com.google.android.gms.ads;

/** A loaded native ad; its clicks go to the AdListener of its AdLoader. */
public class NativeAd {
    private final String adUnitId;
    final AdListener adListener;

    NativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return "Test ad " + adUnitId;
    }

    public String getBody() {
        return "Test ad body " + adUnitId;
    }

    public String getCallToAction() {
        return "Learn more";
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
