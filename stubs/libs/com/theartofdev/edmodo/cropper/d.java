// Stand-in for the image cropper (com.theartofdev.edmodo.cropper): starts the crop screen and reads
// its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class d {
    /** The request code the crop screen answers. */
    static final int CROP_REQUEST_CODE = 203;

    /** A crop screen builder for the picture at uri. */
    public static a a(Uri uri) {
        return new a(uri);
    }

    /** The crop screen's result from its result intent, which is null when it was cancelled. */
    public static b a(Intent data) {
        return new b(data == null ? null : data.getData());
    }

    public static class a {
        private final Uri uri;

        a(Uri uri) {
            this.uri = uri;
        }

        /** Sets the guidelines: the stand-in's frame always shows. */
        public a a(CropImageView.c guidelines) {
            return this;
        }

        /** Starts the crop screen for a result. */
        public void a(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class).setData(uri), CROP_REQUEST_CODE);
        }
    }

    public static class b {
        private final Uri uri;

        b(Uri uri) {
            this.uri = uri;
        }

        /** The cropped picture's Uri. */
        public Uri a() {
            return uri;
        }
    }
}
