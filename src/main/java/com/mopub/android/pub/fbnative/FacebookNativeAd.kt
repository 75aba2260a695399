/*
 * Loads one Facebook native ad for a slot and turns it into a view holder that is passed to the
 * load listener. loadAd reports the request, puts a NativeAdListener on the shared nativeAd field
 * and then starts the load. Load, click and error callbacks each report the slot with the
 * FacebookNative source name. On load, createView inflates the layout named by layoutId and fills
 * the views whose ids come from nativeViewBuilder. It then swaps the AdChoices placeholder for a
 * live AdChoicesView, adds a MediaView and registers the clickable views with nativeAd.
 */
package com.mopub.android.pub.fbnative

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener

class FacebookNativeAd(
    val context: Context,
    adUnitId: String,
    private val layoutId: Int,
    private val nativeViewBuilder: NativeViewBuilder,
    val slotId: String,
    listener: NativeAdLoadListener<AdViewHolder>
) : BaseAdPresenter<AdViewHolder>(adUnitId, listener) {

    /**
     * One NativeAd is created at construction, and both loadAd and createView read it.
     */
    var nativeAd: NativeAd = NativeAd(context, adUnitId)

    override fun loadAd() {
        EventReporter.reportAdRequestStart(slotId)

        // The listener is set before nativeAd.loadAd() at the end, so the callbacks are in place
        // before the load begins.
        nativeAd.setAdListener(object : NativeAdListener {
            override fun onAdClicked(ad: Ad?) {
                listener.onAdClick()
                EventReporter.reportAdClick(slotId, AdSource.FacebookNative.name)
            }

            override fun onLoggingImpression(ad: Ad?) {
            }

            override fun onAdLoaded(ad: Ad?) {
                // Skips any callback whose ad is not equal to the current nativeAd, so a NativeAd
                // that has been replaced cannot deliver a view.
                if (nativeAd != ad) {
                    return
                }
                // Detaches views registered by an earlier createView, because createView registers
                // views again on the same NativeAd.
                nativeAd.unregisterView()

                listener.onAdLoaded(createView())

                EventReporter.reportAdLoaded(slotId, AdSource.FacebookNative.name)
            }

            override fun onMediaDownloaded(ad: Ad?) {
            }

            override fun onError(ad: Ad?, error: AdError?) {
                // A null error makes no listener call and no report.
                error?.let {
                    listener.onAdError(it.errorMessage, slotId, AdSource.FacebookNative.name)
                    EventReporter.reportAdError(slotId, AdSource.FacebookNative.name)
                }
            }
        })

        nativeAd.loadAd()
    }

    /**
     * Returns a NativeAdView around the inflated layout even if a binding step throws, because the
     * catch only logs, so some views may be left unfilled or unregistered.
     */
    override fun createView(): AdViewHolder? {
        val adView = LayoutInflater.from(context)
            .inflate(layoutId, null)

        try {
            // findViewById returns null when the layout lacks that id; the ?. calls skip such
            // views, and the nulls still go into clickableViews.
            val adIcon = adView.findViewById<ImageView>(nativeViewBuilder.iconId)
            val adTitle = adView.findViewById<TextView>(nativeViewBuilder.titleId)
            adTitle?.text = nativeAd.advertiserName

            val adBody = adView.findViewById<TextView>(nativeViewBuilder.bodyId)
            adBody?.text = nativeAd.adBodyText

            val adCallToAction = adView.findViewById<TextView>(nativeViewBuilder.callToActionId)
            adCallToAction?.text = nativeAd.adCallToAction

            val adChoicesPlaceholder = adView.findViewById<ImageView>(nativeViewBuilder.adChoicesId)
            // The AdChoicesView is built even when there is no placeholder; in that case it is
            // never attached but still gets the click listener.
            val adChoicesView: RelativeLayout = AdChoicesView(context, nativeAd, true)
            // Put the AdChoices view where the placeholder was
            adChoicesPlaceholder?.let {
                // Takes the placeholder's layout params so the AdChoices view fills its size and
                // rules in the same parent, though addView puts it last among the children.
                val parent = it.parent as ViewGroup
                val layoutParams = it.layoutParams
                parent.removeView(it)
                adChoicesView.layoutParams = layoutParams
                parent.addView(adChoicesView)
            }

            adChoicesView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(nativeAd.adChoicesLinkUrl)
                    // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and
                    // startActivity from a non-Activity context requires it.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    context.startActivity(intent)
                }
            })

            // The media container must be a RelativeLayout; a MediaView is added, full width and
            // centred, only when that container exists.
            val adMedia: RelativeLayout? = adView.findViewById(nativeViewBuilder.mediaId)
            val adMediaView = adMedia?.let {
                MediaView(context).also {
                    it.setGravity(RelativeLayout.CENTER_IN_PARENT)
                    it.layoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    adMedia.addView(
                        it,
                        RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                        )
                    )
                }
            }

            // Icon, title, body, call-to-action and media container are made clickable; the
            // AdChoices view is left out because it has its own handler.
            val clickableViews = ArrayList<View?>()

            clickableViews.add(adIcon)
            clickableViews.add(adTitle)
            clickableViews.add(adBody)
            clickableViews.add(adCallToAction)
            clickableViews.add(adMedia)

            // registerViewForInteraction needs a MediaView, so a layout without the media id gets
            // no interaction registration at all.
            adMediaView?.let {
                nativeAd.registerViewForInteraction(
                    adView,
                    it,
                    adIcon,
                    clickableViews
                )
            }
        } catch (e: Exception) {
            LogUtil.log("build Fb native view error $e")
        }


        return NativeAdView(adView, nativeAd, slotId)
    }
}
