// Stand-in for the Facebook Audience Network SDK (an ad service), written for this project from its callers; not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** The AdChoices label of a native ad. */
public class AdChoicesView extends RelativeLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        TextView label = new TextView(context);
        label.setText("AdChoices");
        addView(label);
    }
}
