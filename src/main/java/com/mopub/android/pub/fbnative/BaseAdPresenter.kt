package com.mopub.android.pub.fbnative

/** Loads one ad from one network for adUnitAd and reports to listener. */
abstract class BaseAdPresenter<T>(val adUnitAd: String, val listener: AdLoadListener<T>) {

    abstract fun loadAd()

    abstract fun createView(): T?

    fun load() {
        loadAd()
    }
}
