package com.mopub.android.pub.fbnative

/** The ad config: the sequence flow of each slot and the daily request caps. */
data class Config(val adConfigs: Map<String, AdConfig>, val countConfig: CountConfig?) {
    fun getAdConfig(slotId: String): AdConfig? = adConfigs[slotId]
}

/** The ad units of one slot, in the order they are tried. */
data class AdConfig(val sequenceFlow: ArrayList<AdUnitConfig>)

/** One ad unit of a sequence flow; dspName is an AdSource name. */
data class AdUnitConfig(val dspName: String?, val adUnitId: String?)

/** The daily request caps of each network. */
data class CountConfig(val fbCount: Int, val adMobCount: Int, val moPubCount: Int)
