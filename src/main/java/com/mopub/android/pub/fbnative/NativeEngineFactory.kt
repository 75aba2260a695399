package com.mopub.android.pub.fbnative

import android.content.Context

/** Creates the native ad presenter of a dspName, or null for an unknown name. */
class NativeEngineFactory {
    companion object {
        fun create(
            context: Context,
            dspName: String,
            adUnitId: String,
            layoutId: Int,
            builder: NativeViewBuilder,
            slotId: String,
            listener: NativeAdLoadListener<AdViewHolder>
        ): BaseAdPresenter<AdViewHolder>? = when (dspName) {
            AdSource.FacebookNative.name -> FacebookNativeAd(context, adUnitId, layoutId, builder, slotId, listener)
            AdSource.AdmobNative.name -> AdmobNativeAd(context, adUnitId, layoutId, builder, slotId, listener)
            AdSource.MopubNative.name -> MopubNativeAd(context, adUnitId, layoutId, builder, slotId, listener)
            else -> null
        }
    }
}
