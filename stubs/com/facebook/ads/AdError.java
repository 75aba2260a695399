// Stand-in for the Facebook Audience Network SDK (an ad service), written for this project from its callers; not the real SDK.
package com.facebook.ads;

/** Why an ad failed to load. */
public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
