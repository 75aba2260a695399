package com.mopub.android.pub.fbnative

/** An AdLoadListener for native ads. */
interface NativeAdLoadListener<T> : AdLoadListener<T>
