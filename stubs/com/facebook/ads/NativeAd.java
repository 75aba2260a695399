// Stand-in for the Facebook Audience Network SDK (an ad service), written for this project from its callers; not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import standin.AdNetworkStandIn;

/**
 * A native ad of placementId. loadAd fills when placementId is not empty and fails otherwise,
 * either way on the main looper.
 */
public class NativeAd implements Ad {
    private final String placementId;
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdNetworkStandIn.load(placementId,
                () -> listener.onAdLoaded(this),
                error -> listener.onError(this, new AdError(error)));
    }

    public String getAdvertiserName() {
        return "Test ad " + placementId;
    }

    public String getAdBodyText() {
        return "Test ad body " + placementId;
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public String getAdChoicesLinkUrl() {
        return "https://example.com/adchoices";
    }

    /** Makes a click on any non-null view of clickableViews report onAdClicked. */
    public void registerViewForInteraction(View view, MediaView mediaView, ImageView iconView, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            if (clickable != null) {
                clickable.setOnClickListener(v -> listener.onAdClicked(this));
            }
        }
    }

    /** Nothing to drop: the stand-in keeps no registration of its own. */
    public void unregisterView() {
    }
}
