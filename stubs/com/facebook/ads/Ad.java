// Stand-in for the Facebook Audience Network SDK (an ad service), written for this project from its callers; not the real SDK.
package com.facebook.ads;

/** An ad of Audience Network. */
public interface Ad {
}
