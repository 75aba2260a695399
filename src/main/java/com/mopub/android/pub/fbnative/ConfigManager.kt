package com.mopub.android.pub.fbnative

import androidx.annotation.VisibleForTesting
import com.android.starry.sky.App
import org.json.JSONObject

/** Reads the ad config from the asset ad_config.json once and keeps it. */
object ConfigManager {
    private const val CONFIG_FILE = "ad_config.json"

    @VisibleForTesting
    internal var config: Config? = null

    fun getConfig(): Config =
        config ?: parse(App.context.assets.open(CONFIG_FILE).bufferedReader().use { it.readText() })
            .also { config = it }

    /**
     * Parses {"slots": {"<slotId>": [{"dspName": "...", "adUnitId": "..."}, ...]},
     * "dailyCaps": {"fbCount": n, "adMobCount": n, "moPubCount": n}}. Without dailyCaps the
     * count config is null.
     */
    private fun parse(json: String): Config {
        val root = JSONObject(json)
        val slots = root.getJSONObject("slots")
        val adConfigs = HashMap<String, AdConfig>()
        for (slotId in slots.keys()) {
            val flow = slots.getJSONArray(slotId)
            val sequenceFlow = ArrayList<AdUnitConfig>()
            for (i in 0 until flow.length()) {
                val unit = flow.getJSONObject(i)
                sequenceFlow.add(AdUnitConfig(unit.optString("dspName"), unit.optString("adUnitId")))
            }
            adConfigs[slotId] = AdConfig(sequenceFlow)
        }
        val countConfig = root.optJSONObject("dailyCaps")?.let {
            CountConfig(it.getInt("fbCount"), it.getInt("adMobCount"), it.getInt("moPubCount"))
        }
        return Config(adConfigs, countConfig)
    }
}
