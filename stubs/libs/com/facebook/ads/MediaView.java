// Stand-in for the ad SDK (com.facebook.ads): the native ad's media view, empty for the empty ad.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The empty ad plays no media, so the listener is never called. */
    public void setListener(MediaViewListener listener) {
    }
}
