package com.mopub.special.ads

import android.view.View
import com.mopub.android.pub.fbnative.AdViewHolder

/** A loaded native ad, as handed to a NativeLoadListener. */
class NativeAd(private val holder: AdViewHolder?) {
    val adView: View?
        get() = holder?.adView
}
