// Stand-in for the MoPub SDK (an ad service), written for this project from its callers; not the real SDK.
package com.mopub.common;

/** The settings of MoPub.initializeSdk. */
public class SdkConfiguration {
    private SdkConfiguration() {
    }

    public static class Builder {
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
