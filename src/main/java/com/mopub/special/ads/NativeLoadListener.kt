package com.mopub.special.ads

/** Receives the result and the events of a native ad request. */
interface NativeLoadListener {
    fun onAdLoaded(ad: NativeAd)

    fun onAdError(error: String)

    fun onAdClick()
}
