// Stand-in for the image cropper (com.theartofdev.edmodo.cropper), which no registry here serves:
// the picture with its crop frame, inset by a tenth of the picture on each side.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    /** When the crop guidelines show. */
    public enum Guidelines {
        /**
         * Only ON here; the real enum also has OFF and ON_TOUCH.
         */
        ON
    }

    private final Paint framePaint = new Paint();

    public CropImageView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float insetX = getWidth() / 10f;
        float insetY = getHeight() / 10f;
        canvas.drawRect(insetX, insetY, getWidth() - insetX, getHeight() - insetY, framePaint);
    }
}
