// Stand-in for the edmodo Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper, not
// served by any registry).
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    private CropImageView() {
    }

    public enum CropShape {
        RECTANGLE,
        OVAL
    }
}
