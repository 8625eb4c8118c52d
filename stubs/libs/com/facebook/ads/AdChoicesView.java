// Stand-in for the ad SDK (com.facebook.ads): the AdChoices icon, which the empty ad leaves empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.ImageView;

public class AdChoicesView extends ImageView {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
