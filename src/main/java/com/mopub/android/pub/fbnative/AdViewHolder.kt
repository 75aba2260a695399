package com.mopub.android.pub.fbnative

import android.view.View

/** A built native ad view and the slot it was loaded for. */
open class AdViewHolder(val adView: View, val slotId: String)
