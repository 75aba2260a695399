package com.mopub.special.ads

import com.mopub.android.pub.fbnative.BaseInterstitialAd

/** A loaded interstitial ad, as handed to an InterstitialLoadListener. */
class InterstitialAd(private val ad: BaseInterstitialAd?) {
    fun show() {
        ad?.show()
    }
}
