// Stand-in for the ad network SDK, written for this project from its callers; not the real SDK.
package com.mopub.common;

/** Told when MoPub.initializeSdk has finished. */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
