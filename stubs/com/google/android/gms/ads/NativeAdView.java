// Stand-in for the Google AdMob SDK (an ad service), written for this project from its callers; not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** The view that holds a native ad's layout; a click on it is reported to the ad's AdListener. */
public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setOnClickListener(v -> nativeAd.adListener.onAdClicked());
    }
}
