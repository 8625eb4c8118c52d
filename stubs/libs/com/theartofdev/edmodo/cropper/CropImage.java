// Stand-in for the image cropper (com.theartofdev.edmodo.cropper): starts the crop screen and reads
// its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {
    /** The request code the crop screen answers. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /** A crop screen builder for the picture at uri. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The crop screen's result from its result intent, which is null when it was cancelled. */
    public static ActivityResult getActivityResult(Intent data) {
        // A null intent gives a result with a null Uri here, where the real library returns null.
        return new ActivityResult(data == null ? null : data.getData());
    }

    public static class ActivityBuilder {
        private final Uri uri;

        ActivityBuilder(Uri uri) {
            this.uri = uri;
        }

        /** Sets the guidelines: the stand-in's frame always shows. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /** Starts the crop screen for a result. */
        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class).setData(uri), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The cropped picture's Uri. */
        public Uri getUri() {
            return uri;
        }
    }
}
