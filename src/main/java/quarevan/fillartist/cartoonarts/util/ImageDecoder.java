package quarevan.fillartist.cartoonarts.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Reads a picture, scaled down so that its longer side is at most maxSide.
 */
public class ImageDecoder {

    /** Returns null when the picture can't be read. */
    public static Bitmap decode(Uri uri, ContentResolver contentResolver, int maxSide) {
        // Stream errors and undecodable data both end in null.
        Bitmap bitmap;
        try (InputStream in = contentResolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        // Example: 1500×1000 with maxSide 1080 gives scale 0.72, so the result is 1080×720. A
        // picture of exactly maxSide is returned unscaled.
        int longerSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longerSide <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / longerSide;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
