package com.mopub.android.pub.fbnative

import android.content.Context
import android.view.View
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.NativeAd

/**
 * Loads one MoPub native ad for slotId, reports its events, and builds its view from layoutId
 * using the ids in nativeViewBuilder.
 */
class MopubNativeAd(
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

        val moPubNative = MoPubNative(context, adUnitId, object : MoPubNative.MoPubNativeNetworkListener {
            override fun onNativeLoad(ad: NativeAd) {
                nativeAd = ad
                nativeAd.setMoPubNativeEventListener(object : NativeAd.MoPubNativeEventListener {
                    override fun onClick(view: View) {
                        listener.onAdClick()
                        EventReporter.reportAdClick(slotId, AdSource.MopubNative.name)
                    }
                })

                listener.onAdLoaded(createView())

                EventReporter.reportAdLoaded(slotId, AdSource.MopubNative.name)
            }

            override fun onNativeFail(error: String) {
                listener.onAdError(error, slotId, AdSource.MopubNative.name)
                EventReporter.reportAdError(slotId, AdSource.MopubNative.name)
            }
        })

        moPubNative.makeRequest()
    }

    override fun createView(): AdViewHolder? {
        val adView = inflateNativeAdView(
            context, layoutId, nativeViewBuilder,
            nativeAd.title, nativeAd.text, nativeAd.callToAction
        )

        // Clicks on the view are reported to the MoPubNativeEventListener.
        nativeAd.prepare(adView)

        return AdViewHolder(adView, slotId)
    }
}
