// Stand-in for the ad SDK (com.facebook.ads): the AdChoices view, empty for the empty ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class b extends View {
    public b(Context context, n nativeAd, boolean expandable) {
        super(context);
    }
}
