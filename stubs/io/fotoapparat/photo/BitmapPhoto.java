package io.fotoapparat.photo;

import android.graphics.Bitmap;

/**
 * Stand-in for Fotoapparat's photo as a bitmap.
 */
public class BitmapPhoto {

    /**
     * Fotoapparat also carries rotationDegrees.
     */
    public final Bitmap bitmap;

    public BitmapPhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
