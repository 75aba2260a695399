package com.mopub.android.pub.fbnative

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    /** Whether the active network is connected. */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
