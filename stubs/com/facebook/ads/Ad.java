// Stand-in for the ad network SDK, written for this project from its callers; not the real SDK.
package com.facebook.ads;

/** An ad of Audience Network. */
public interface Ad {
}
