package com.mopub.android.pub.fbnative

import android.util.Log

/** Reports ad events, one log line each. */
object EventReporter {
    private const val TAG = "AdEvent"

    fun reportAdFlowError(slotId: String, adType: String, error: String) {
        Log.i(TAG, "ad flow error slotId = $slotId, adType = $adType, error = $error")
    }

    fun reportRequestError(slotId: String, error: String) {
        Log.i(TAG, "request error slotId = $slotId, error = $error")
    }

    fun reportAdLoadStart(info: String) {
        Log.i(TAG, "ad load start $info")
    }

    fun reportAdRequestStart(slotId: String) {
        Log.i(TAG, "ad request start slotId = $slotId")
    }

    fun reportAdClick(slotId: String, source: String) {
        Log.i(TAG, "ad click slotId = $slotId, source = $source")
    }

    fun reportAdLoaded(slotId: String, source: String) {
        Log.i(TAG, "ad loaded slotId = $slotId, source = $source")
    }

    fun reportAdError(slotId: String, source: String) {
        Log.i(TAG, "ad error slotId = $slotId, source = $source")
    }
}
