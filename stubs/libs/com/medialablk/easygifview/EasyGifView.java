// Stand-in for EasyGifView (com.medialablk.easygifview), which no registry here serves: an
// ImageView that shows a GIF resource.
package com.medialablk.easygifview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EasyGifView extends ImageView {
    public EasyGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows only a still frame, unlike EasyGifView, which animates the GIF.
     */
    public void setGifFromResource(int resId) {
        setImageResource(resId);
    }
}
