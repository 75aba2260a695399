// Stand-in for the MoPub SDK (an ad service), written for this project from its callers; not the real SDK.
package com.mopub.common;

import android.content.Context;

import standin.AdNetworkStandIn;

/** The MoPub SDK entry point. */
public class MoPub {
    private static boolean sdkInitialized;

    private MoPub() {
    }

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    /** Marks the SDK initialized, then tells listener on the main looper. */
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        sdkInitialized = true;
        AdNetworkStandIn.post(listener::onInitializationFinished);
    }
}
