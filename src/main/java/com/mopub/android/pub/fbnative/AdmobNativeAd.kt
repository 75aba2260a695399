package com.mopub.android.pub.fbnative

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.NativeAd
import com.google.android.gms.ads.NativeAdView

/**
 * Loads one AdMob native ad for slotId, reports its events, and builds its view from layoutId
 * using the ids in nativeViewBuilder.
 */
class AdmobNativeAd(
    val context: Context,
    adUnitId: String,
    private val layoutId: Int,
    private val nativeViewBuilder: NativeViewBuilder,
    val slotId: String,
    listener: NativeAdLoadListener<AdViewHolder>
) : BaseAdPresenter<AdViewHolder>(adUnitId, listener) {

    lateinit var nativeAd: NativeAd

    override fun loadAd() {
        EventReporter.reportAdRequestStart(slotId)

        val adLoader = AdLoader.Builder(context, adUnitId)
            .forNativeAd(object : NativeAd.OnNativeAdLoadedListener {
                override fun onNativeAdLoaded(ad: NativeAd) {
                    nativeAd = ad

                    listener.onAdLoaded(createView())

                    EventReporter.reportAdLoaded(slotId, AdSource.AdmobNative.name)
                }
            })
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    listener.onAdClick()
                    EventReporter.reportAdClick(slotId, AdSource.AdmobNative.name)
                }

                override fun onAdFailedToLoad(error: String) {
                    listener.onAdError(error, slotId, AdSource.AdmobNative.name)
                    EventReporter.reportAdError(slotId, AdSource.AdmobNative.name)
                }
            })
            .build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    override fun createView(): AdViewHolder? {
        val view = inflateNativeAdView(
            context, layoutId, nativeViewBuilder,
            nativeAd.headline, nativeAd.body, nativeAd.callToAction
        )

        // The NativeAdView wraps the layout and reports its clicks to the AdListener.
        val adView = NativeAdView(context)
        adView.addView(view)
        adView.setNativeAd(nativeAd)

        return AdViewHolder(adView, slotId)
    }
}
