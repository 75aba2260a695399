// Stand-in for the MoPub SDK (an ad service), written for this project from its callers; not the real SDK.
package com.mopub.common;

/** Told when MoPub.initializeSdk has finished. */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
