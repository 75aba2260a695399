// Stand-in for the MoPub SDK (an ad service), written for this project from its callers; not the real SDK.
package com.mopub.nativeads;

import android.content.Context;

import standin.AdNetworkStandIn;

/**
 * Requests native ads of adUnitId. makeRequest fills when adUnitId is not empty and fails
 * otherwise, either way on the main looper.
 */
public class MoPubNative {
    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void makeRequest() {
        AdNetworkStandIn.load(adUnitId,
                () -> listener.onNativeLoad(new NativeAd(adUnitId)),
                listener::onNativeFail);
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(String error);
    }
}
