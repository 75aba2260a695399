package com.mopub.android.pub.fbnative

/** The ad sources; a name is the dspName used in the config. */
enum class AdSource {
    FacebookNative, AdmobNative, MopubNative, FacebookInters, AdmobInters, MoPubInters
}
