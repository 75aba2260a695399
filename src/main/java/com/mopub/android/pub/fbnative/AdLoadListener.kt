package com.mopub.android.pub.fbnative

/** Receives the result and the events of one ad load. */
interface AdLoadListener<T> {
    fun onAdLoaded(ad: T?)

    fun onAdError(error: String, slotId: String, adType: String)

    fun onAdClick()

    fun onAdClose()
}
