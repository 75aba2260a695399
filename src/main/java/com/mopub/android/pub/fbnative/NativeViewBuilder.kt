package com.mopub.android.pub.fbnative

/** The view ids of a native ad layout. */
class NativeViewBuilder(
    val iconId: Int,
    val titleId: Int,
    val bodyId: Int,
    val adChoicesId: Int,
    val mediaId: Int,
    val callToActionId: Int
)
