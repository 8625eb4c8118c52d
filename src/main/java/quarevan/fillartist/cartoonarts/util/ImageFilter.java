package quarevan.fillartist.cartoonarts.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;

/**
 * Blends a style's result with the photo it came from, and makes the bitmaps and files that get
 * saved.
 */
public class ImageFilter {

    /**
     * Draws the source scaled to the styled bitmap's size and the styled bitmap over it at the
     * given opacity, 0 to 100.
     */
    public static Bitmap apply(Bitmap source, Bitmap styled, int percentage) {
        // The output takes the styled bitmap's size. The source is stretched to fit it.
        Bitmap result = Bitmap.createBitmap(styled.getWidth(), styled.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, null, new Rect(0, 0, styled.getWidth(), styled.getHeight()), paint);
        // The multiply is done in int before the float divide. For example, 50 gives round(127.5)
        // = 128, and 100 gives 255.
        paint.setAlpha(Math.round(percentage * 255 / 100f));
        canvas.drawBitmap(styled, 0, 0, paint);
        return result;
    }

    /** The bitmap to save: a full-size ARGB copy of the shown result. */
    public static Bitmap createResult(Activity activity, Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** A new file in the public Pictures folder, named by the time. */
    public static File getOutputFile() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The return value is ignored. mkdirs is a no-op when the folder already exists.
        folder.mkdirs();
        return new File(folder, "artwork_" + System.currentTimeMillis() + ".jpg");
    }
}
