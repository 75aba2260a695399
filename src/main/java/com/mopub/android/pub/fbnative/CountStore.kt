package com.mopub.android.pub.fbnative

import android.content.Context
import android.content.SharedPreferences
import com.android.starry.sky.App
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Today's request counts, kept in SharedPreferences. Each value is stored with its day, and a
 * value of an earlier day reads as 0.
 */
object CountStore {
    private const val PREFS_NAME = "ad_counts"

    fun getInt(key: String): Int {
        val prefs = prefs()
        return if (prefs.getString("$key.day", null) == today()) prefs.getInt(key, 0) else 0
    }

    fun putInt(key: String, value: Int) {
        prefs().edit().putInt(key, value).putString("$key.day", today()).apply()
    }

    // Fetched on every call, since the Application can change (a new one in each test).
    private fun prefs(): SharedPreferences = App.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
}
