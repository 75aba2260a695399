// Stand-in for the Facebook Audience Network SDK (an ad service), written for this project from its callers; not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/** The media of a native ad; the stand-in shows nothing in it. */
public class MediaView extends RelativeLayout {
    public MediaView(Context context) {
        super(context);
    }
}
