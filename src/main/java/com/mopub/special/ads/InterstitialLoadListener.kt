package com.mopub.special.ads

/** Receives the result and the events of an interstitial ad request. */
interface InterstitialLoadListener {
    fun onAdLoaded(ad: InterstitialAd)

    fun onAdError(error: String)

    fun onAdClick()

    fun onAdClose()
}
