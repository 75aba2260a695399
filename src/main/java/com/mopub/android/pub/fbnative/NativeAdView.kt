package com.mopub.android.pub.fbnative

import android.view.View
import com.facebook.ads.NativeAd

/** A Facebook native ad view, kept with its NativeAd. */
class NativeAdView(adView: View, val nativeAd: NativeAd, slotId: String) : AdViewHolder(adView, slotId)
