// Stand-in for the ad SDK (com.facebook.ads): the AdChoices icon, which the empty ad leaves empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.ImageView;

public class b extends ImageView {
    public b(Context context, n nativeAd, boolean expandable) {
        super(context);
    }
}
