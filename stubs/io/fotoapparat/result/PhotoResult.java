package io.fotoapparat.result;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import io.fotoapparat.photo.BitmapPhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for Fotoapparat's photo result, over the stand-in camera's frame.
 */
public class PhotoResult {

    private final Bitmap frame;

    public PhotoResult(Bitmap frame) {
        this.frame = frame;
    }

    /** Writes the frame as a JPEG, with the EXIF tags that a camera writes. */
    public void saveToFile(File file) {
        // Runs at once and returns nothing, unlike Fotoapparat's saveToFile, which saves in the
        // background and returns a pending result.
        try {
            try (OutputStream stream = new FileOutputStream(file)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            }
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_MAKE, "Stand-in");
            exif.setAttribute(ExifInterface.TAG_MODEL, "Stand-in camera");
            exif.setAttribute(ExifInterface.TAG_DATETIME,
                    new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date()));
            exif.saveAttributes();
        } catch (IOException e) {
            throw new IllegalStateException("Unable to save the photo to " + file, e);
        }
    }

    public PendingResult<BitmapPhoto> toBitmap() {
        return new PendingResult<>(new BitmapPhoto(frame));
    }
}
