package com.mopub.android.pub.fbnative

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/** Loads one AdMob interstitial ad for slotId and reports its events. */
class AdmobInterstitialAd(
    val context: Context,
    adUnitId: String,
    val slotId: String,
    listener: AdLoadListener<BaseInterstitialAd>
) : BaseAdPresenter<BaseInterstitialAd>(adUnitId, listener) {

    val interstitialAd: InterstitialAd = InterstitialAd(context)

    override fun loadAd() {
        EventReporter.reportAdRequestStart(slotId)

        interstitialAd.setAdUnitId(adUnitId)
        interstitialAd.setAdListener(object : AdListener() {
            override fun onAdClicked() {
                listener.onAdClick()
                EventReporter.reportAdClick(slotId, AdSource.AdmobInters.name)
            }

            override fun onAdLoaded() {
                listener.onAdLoaded(createView())

                EventReporter.reportAdLoaded(slotId, AdSource.AdmobInters.name)
            }

            override fun onAdFailedToLoad(error: String) {
                listener.onAdError(error, slotId, AdSource.AdmobInters.name)
                EventReporter.reportAdError(slotId, AdSource.AdmobInters.name)
            }

            override fun onAdClosed() {
                listener.onAdClose()
            }
        })

        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    override fun createView(): BaseInterstitialAd? = object : BaseInterstitialAd(slotId) {
        override fun show() {
            interstitialAd.show()
        }
    }
}
