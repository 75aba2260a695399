package com.mopub.android.pub.fbnative

/** A loaded interstitial ad of slotId, ready to show. */
abstract class BaseInterstitialAd(val slotId: String) {
    abstract fun show()
}
