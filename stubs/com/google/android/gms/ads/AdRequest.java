// Stand-in for the Google AdMob SDK (an ad service), written for this project from its callers; not the real SDK.
package com.google.android.gms.ads;

/** The request of an ad load. */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
