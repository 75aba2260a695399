package com.mopub.android.pub.fbnative

import android.content.Context

/** Creates the interstitial ad presenter of a dspName, or null for an unknown name. */
class InterstitialEngineFactory {
    companion object {
        fun create(
            context: Context,
            dspName: String,
            adUnitAd: String,
            slotId: String,
            listener: AdLoadListener<BaseInterstitialAd>
        ): BaseAdPresenter<BaseInterstitialAd>? = when (dspName) {
            AdSource.FacebookInters.name -> FacebookInterstitialAd(context, adUnitAd, slotId, listener)
            AdSource.AdmobInters.name -> AdmobInterstitialAd(context, adUnitAd, slotId, listener)
            AdSource.MoPubInters.name -> MopubInterstitialAd(context, adUnitAd, slotId, listener)
            else -> null
        }
    }
}
