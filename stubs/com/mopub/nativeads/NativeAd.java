// Stand-in for the MoPub SDK (an ad service), written for this project from its callers; not the real SDK.
package com.mopub.nativeads;

import android.view.View;

/** A loaded MoPub native ad. */
public class NativeAd {
    private final String adUnitId;
    private MoPubNativeEventListener eventListener;

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getTitle() {
        return "Test ad " + adUnitId;
    }

    public String getText() {
        return "Test ad body " + adUnitId;
    }

    public String getCallToAction() {
        return "Learn more";
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /** Makes a click on view report onClick to the event listener. */
    public void prepare(View view) {
        view.setOnClickListener(eventListener::onClick);
    }

    public interface MoPubNativeEventListener {
        void onClick(View view);
    }
}
