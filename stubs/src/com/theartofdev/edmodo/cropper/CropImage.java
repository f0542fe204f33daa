// Stand-in for the edmodo Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper, not
// served by any registry): starts CropImageActivity, which
// picks an image and crops it to the asked aspect ratio, and reads its result (request code 203,
// result code 204 on error).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
    static final String EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {
        private int aspectX;
        private int aspectY;
        private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
        private boolean allowFlipping = true;
        private boolean allowRotation = true;
        private boolean allowCounterRotation;

        private ActivityBuilder() {
        }

        /** The stand-in crops without a manual editing step, so flipping is never offered. */
        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            this.allowFlipping = allowFlipping;
            return this;
        }

        /** The stand-in crops without a manual editing step, so rotation is never offered. */
        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            this.allowRotation = allowRotation;
            return this;
        }

        /**
         * The value is stored but never read; in the library it adds a counter-clockwise rotate
         * choice to the crop menu.
         */
        public ActivityBuilder setAllowCounterRotation(boolean allowCounterRotation) {
            this.allowCounterRotation = allowCounterRotation;
            return this;
        }

        /** Only rectangles are cut. */
        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            this.cropShape = cropShape;
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            if (aspectRatioX <= 0 || aspectRatioY <= 0) throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
            aspectX = aspectRatioX;
            aspectY = aspectRatioY;
            return this;
        }

        /**
         * Only the aspect ratio is passed on, while the library passes all its crop options,
         * including shape, flipping and rotation, to its activity.
         */
        public Intent getIntent(Context context) {
            return new Intent(context, CropImageActivity.class)
                    .putExtra(EXTRA_ASPECT_X, aspectX)
                    .putExtra(EXTRA_ASPECT_Y, aspectY);
        }

        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Carries only the cropped Uri and the error, while the library's result also holds the
     * original Uri, crop points, rectangle, rotation and sample size.
     */
    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
