package com.mopub.android.pub.fbnative

import android.util.Log

/** Logs of the ad mediation layer. */
object LogUtil {
    private const val TAG = "AdMediation"

    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun w(msg: String) {
        Log.w(TAG, msg)
    }

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun log(msg: String) {
        d(msg)
    }
}
