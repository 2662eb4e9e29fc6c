package io.fotoapparat.view;

import android.graphics.Bitmap;

/**
 * Stand-in for Fotoapparat's preview surface.
 */
public interface CameraRenderer {

    /** Shows the camera's frame, or nothing once it is null. */
    void showPreview(Bitmap frame);
}
