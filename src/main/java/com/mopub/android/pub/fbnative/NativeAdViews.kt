package com.mopub.android.pub.fbnative

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

/**
 * Inflates layoutId with a null parent and fills the title, body and call-to-action TextViews
 * found at the ids in nativeViewBuilder. Ids missing from the layout are skipped.
 */
internal fun inflateNativeAdView(
    context: Context,
    layoutId: Int,
    nativeViewBuilder: NativeViewBuilder,
    title: String?,
    body: String?,
    callToAction: String?
): View {
    val adView = LayoutInflater.from(context).inflate(layoutId, null)
    adView.findViewById<TextView>(nativeViewBuilder.titleId)?.text = title
    adView.findViewById<TextView>(nativeViewBuilder.bodyId)?.text = body
    adView.findViewById<TextView>(nativeViewBuilder.callToActionId)?.text = callToAction
    return adView
}
