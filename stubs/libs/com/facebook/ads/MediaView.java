// Stand-in for the ad SDK (com.facebook.ads): the native ad's media view, empty for the empty ad.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    private l listener;

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(l listener) {
        this.listener = listener;
    }
}
