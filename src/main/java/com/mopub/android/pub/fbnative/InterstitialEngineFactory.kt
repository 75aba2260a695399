package com.mopub.android.pub.fbnative

import android.content.Context

/** Creates the interstitial ad presenter of a dspName, or null for an unknown name. */
class InterstitialEngineFactory {
    companion object {
        fun create(
            context: Context,
            dspName: String,
            adUnitId: String,
            slotId: String,
            listener: AdLoadListener<BaseInterstitialAd>
        ): BaseAdPresenter<BaseInterstitialAd>? = when (dspName) {
            AdSource.FacebookInters.name -> FacebookInterstitialAd(context, adUnitId, slotId, listener)
            AdSource.AdmobInters.name -> AdmobInterstitialAd(context, adUnitId, slotId, listener)
            AdSource.MoPubInters.name -> MopubInterstitialAd(context, adUnitId, slotId, listener)
            else -> null
        }
    }
}
