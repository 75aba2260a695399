package com.mopub.android.pub.fbnative

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

/** Loads one Facebook interstitial ad for slotId and reports its events. */
class FacebookInterstitialAd(
    val context: Context,
    adUnitId: String,
    val slotId: String,
    listener: AdLoadListener<BaseInterstitialAd>
) : BaseAdPresenter<BaseInterstitialAd>(adUnitId, listener) {

    val interstitialAd: InterstitialAd = InterstitialAd(context, adUnitId)

    override fun loadAd() {
        EventReporter.reportAdRequestStart(slotId)

        interstitialAd.setAdListener(object : InterstitialAdListener {
            override fun onAdClicked(ad: Ad?) {
                listener.onAdClick()
                EventReporter.reportAdClick(slotId, AdSource.FacebookInters.name)
            }

            override fun onAdLoaded(ad: Ad?) {
                listener.onAdLoaded(createView())

                EventReporter.reportAdLoaded(slotId, AdSource.FacebookInters.name)
            }

            override fun onError(ad: Ad?, error: AdError?) {
                // A null AdError is neither forwarded nor reported.
                error?.let {
                    listener.onAdError(it.errorMessage, slotId, AdSource.FacebookInters.name)
                    EventReporter.reportAdError(slotId, AdSource.FacebookInters.name)
                }
            }

            override fun onInterstitialDismissed(ad: Ad?) {
                listener.onAdClose()
            }
        })

        interstitialAd.loadAd()
    }

    override fun createView(): BaseInterstitialAd? = object : BaseInterstitialAd(slotId) {
        override fun show() {
            interstitialAd.show()
        }
    }
}
