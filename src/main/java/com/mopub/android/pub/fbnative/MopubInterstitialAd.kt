package com.mopub.android.pub.fbnative

import android.content.Context
import com.mopub.mobileads.MoPubInterstitial

/** Loads one MoPub interstitial ad for slotId and reports its events. */
class MopubInterstitialAd(
    val context: Context,
    adUnitId: String,
    val slotId: String,
    listener: AdLoadListener<BaseInterstitialAd>
) : BaseAdPresenter<BaseInterstitialAd>(adUnitId, listener) {

    val interstitial: MoPubInterstitial = MoPubInterstitial(context, adUnitId)

    override fun loadAd() {
        EventReporter.reportAdRequestStart(slotId)

        interstitial.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
                listener.onAdLoaded(createView())

                EventReporter.reportAdLoaded(slotId, AdSource.MoPubInters.name)
            }

            override fun onInterstitialFailed(interstitial: MoPubInterstitial, error: String) {
                listener.onAdError(error, slotId, AdSource.MoPubInters.name)
                EventReporter.reportAdError(slotId, AdSource.MoPubInters.name)
            }

            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
                listener.onAdClick()
                EventReporter.reportAdClick(slotId, AdSource.MoPubInters.name)
            }

            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                listener.onAdClose()
            }
        })

        interstitial.load()
    }

    override fun createView(): BaseInterstitialAd? = object : BaseInterstitialAd(slotId) {
        override fun show() {
            interstitial.show()
        }
    }
}
