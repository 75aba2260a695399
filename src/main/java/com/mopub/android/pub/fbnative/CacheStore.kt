package com.mopub.android.pub.fbnative

import android.content.Context
import android.content.SharedPreferences

/** Strings kept in SharedPreferences, each gone once its time to live has passed. */
class CacheStore private constructor(private val prefs: SharedPreferences) {

    /** The value put for key, or null if there is none or its time has passed. */
    fun get(key: String): String? {
        if (System.currentTimeMillis() >= prefs.getLong("$key.expiry", 0L)) {
            return null
        }
        return prefs.getString(key, null)
    }

    fun put(key: String, value: String, seconds: Int) {
        prefs.edit()
            .putString(key, value)
            .putLong("$key.expiry", System.currentTimeMillis() + seconds * 1000L)
            .apply()
    }

    companion object {
        private const val PREFS_NAME = "ad_cache"

        @JvmStatic
        fun getInstance(context: Context): CacheStore =
            CacheStore(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE))
    }
}
