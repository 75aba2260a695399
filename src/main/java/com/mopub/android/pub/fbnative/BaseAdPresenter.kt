package com.mopub.android.pub.fbnative

/** Loads one ad from one network for adUnitId and reports to listener. */
abstract class BaseAdPresenter<T>(val adUnitId: String, val listener: AdLoadListener<T>) {

    abstract fun loadAd()

    abstract fun createView(): T?

    fun load() {
        loadAd()
    }
}
