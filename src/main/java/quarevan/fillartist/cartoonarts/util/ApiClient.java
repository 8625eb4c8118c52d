package quarevan.fillartist.cartoonarts.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import quarevan.fillartist.cartoonarts.ads.Start;
import quarevan.fillartist.cartoonarts.model.Tiers;

/**
 * Calls of the art-style API. Its base URL is the dashboard's second link, read at each call.
 */
public class ApiClient {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    static final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Index 1 is read on every call, so a swap of Start.items.get(1) takes effect at once. It
     * throws IndexOutOfBoundsException until Start.items holds at least two links.
     */
    static String url(String path) {
        return Start.items.get(1).getValue() + path;
    }

    public static void fetchStyles(AsyncHttpResponseHandler handler, String accessToken) {
        RequestParams params = new RequestParams();
        // A null token leaves the parameter out.
        if (accessToken != null) {
            params.put("accessToken", accessToken);
        }
        client.get(url("styles"), params, handler);
    }

    /**
     * Sends the bitmap as a JPEG for the style and tier; the arguments that are null are left out.
     */
    public static void upload(Context context, Bitmap bitmap, String sessionId, Uri imageUri, String email,
                              Long appVersion, String uploadToken, Long styleId, Tiers.Tier tier,
                              AsyncHttpResponseHandler handler) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The bitmap is re-encoded as JPEG at quality 90, whatever format it came from.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        RequestParams params = new RequestParams();
        params.put("image", new ByteArrayInputStream(jpeg.toByteArray()), "image.jpg", "image/jpeg");
        params.put("sessionId", sessionId);
        params.put("styleId", styleId);
        // tier is dereferenced here, so it must not be null.
        params.put("tier", tier.toString());
        params.put("imageUri", imageUri == null ? null : imageUri.toString());
        params.put("email", email);
        params.put("appVersion", appVersion);
        params.put("uploadToken", uploadToken);
        client.post(context, url("upload"), params, handler);
    }

    /** The handler answers on the client's own thread: the result is polled from a timer thread. */
    public static void fetchSubmissionResult(String sessionId, Long submissionId, AsyncHttpResponseHandler handler) {
        handler.setUsePoolThread(true);
        RequestParams params = new RequestParams();
        params.put("sessionId", sessionId);
        params.put("submissionId", submissionId);
        client.get(url("result"), params, handler);
    }
}
