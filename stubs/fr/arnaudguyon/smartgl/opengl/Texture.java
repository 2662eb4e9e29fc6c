package fr.arnaudguyon.smartgl.opengl;

import android.graphics.Bitmap;

/**
 * Stand-in for SmartGL's texture: the bitmap at the texture's size, with no GL upload.
 */
public class Texture {

    final Bitmap bitmap;

    public Texture(int width, int height, Bitmap bitmap) {
        this.bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
