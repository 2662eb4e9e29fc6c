/*
 * Takes a photo with the back camera and merges it with a screenshot of the OpenGL view into one
 * JPEG. passView builds the shared static camera object, so it must run before takePicture.
 * takePicture names three files from one timestamp, saves the raw photo to the source file and
 * asks the GL renderer for a screenshot. Once both the screenshot and the photo bitmap have
 * arrived, saveGL writes the frame as a PNG and calls overlayImages. overlayImages decodes both
 * files, rotates and stretches the frame over the photo and writes the final JPEG. It then copies
 * EXIF and current GPS data into it, deletes the two inputs and asks the media scanner to index
 * the result.
 */
package com.obvelin.milepost;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import fr.arnaudguyon.smartgl.opengl.OpenGLRenderer;
import fr.arnaudguyon.smartgl.opengl.SmartGLRenderer;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.selector.FocusModeSelectors;
import io.fotoapparat.parameter.selector.LensPositionSelectors;
import io.fotoapparat.parameter.selector.Selectors;
import io.fotoapparat.parameter.selector.SizeSelectors;
import io.fotoapparat.photo.BitmapPhoto;
import io.fotoapparat.result.PendingResult;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.view.CameraRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class myCameraHandler {

    private static final String TAG = "myCameraHandler";
    /**
     * Static, so every handler shares one camera instance; it is set only in passView.
     */
    static Fotoapparat fotoapparat;
    private CameraRenderer cameraView;
    private Context context;
    private File file;
    /**
     * Screenshot for the current shot. It stays null until the GL callback delivers it and is
     * reset at the start of each takePicture.
     */
    private Bitmap glFrame;
    // The photo's callback, when the photo comes before the screenshot; the screenshot hands it on.
    private PendingResult.Callback<BitmapPhoto> photoWaiting;
    private File glFile;
    /**
     * The merged output, named like the source file but without the .SOURCE part.
     */
    private File finalFile;
    private Location myLocation;
    private static final String TIME_FORMAT_GPS_EXIF = "kk:mm:ss";
    private static final String DATE_FORMAT_GPS_EXIF = "yyyy:MM:dd.";
    private static final String DATETIME_FORMAT_EXIF = "yyyy:MM:dd kk:mm:ss";

    public myCameraHandler(Context newContext) {
        context = newContext;
    }

    /**
     * Must be called before takePicture, which uses the static camera built here. The photo size
     * picks the largest the camera offers, and focus falls back from continuous to auto to fixed,
     * taking the first the device supports.
     */
    public void passView(CameraRenderer newCameraView) {
        cameraView = newCameraView;

        fotoapparat = Fotoapparat
                .with(context)
                .into(cameraView)
                .previewScaleType(ScaleType.CENTER_CROP)
                .photoSize(SizeSelectors.biggestSize())
                .lensPosition(LensPositionSelectors.back())
                .focusMode(Selectors.firstAvailable(
                        FocusModeSelectors.continuousFocus(),
                        FocusModeSelectors.autoFocus(),
                        FocusModeSelectors.fixed()
                ))
                .build();
    }

    public void takePicture() {

        // Requires MainScreen.mSmartGLView to be set up, because the screenshot is requested from
        // its renderer.
        SmartGLRenderer mRenderer = MainScreen.mSmartGLView.getSmartGLRenderer();

        Date date = new Date() ;
        // One Date is formatted three times, so all three file names share the same stamp and
        // differ only in their suffix.
        SimpleDateFormat ft = new SimpleDateFormat("yyyMMdd_HHmmss");

        File programImageDirectory = MainScreen.programImageDirectory;
        file = new File(programImageDirectory.toString()
                + "/IMG_" + ft.format(date) + ".SOURCE.jpg");

        glFile = new File(programImageDirectory.toString()
                + "/IMG_" + ft.format(date) + ".GL.png");

        finalFile = new File(programImageDirectory.toString()
                + "/IMG_" + ft.format(date) + ".jpg");

        // The screenshot arrives through a callback on the GL thread, before or after the photo
        // bitmap below. It is handed to the main thread; whichever of the two comes second saves
        // the GL frame and merges.
        glFrame = null;
        // Both are cleared so that a frame or a parked callback left from an earlier shot cannot
        // trigger a merge for this one.
        photoWaiting = null;
        final Handler mainThread = new Handler(Looper.getMainLooper());
        mRenderer.takeScreenshot(new OpenGLRenderer.OnTakeScreenshot() {
            @Override

            public void screenshotTaken(final Bitmap glImage) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        myCameraHandler.this.glFrame = glImage;
                        if (photoWaiting != null) {
                            // Resumes the parked photo callback. Its argument is ignored, because
                            // the merge reads the photo from the source file, so null is passed.
                            photoWaiting.onResult(null);
                        }
                    }
                });
            }
        });

        PhotoResult photoResult = fotoapparat.takePicture();

        // The merge later decodes this file from disk rather than the bitmap delivered below.
        photoResult.saveToFile(file);


        photoResult
                .toBitmap()
                .whenAvailable(new PendingResult.Callback<BitmapPhoto>() {
                    @Override
                    public void onResult(BitmapPhoto result) {
                        // The screenshot has not arrived yet, so this callback is parked for the
                        // screenshot runnable to call once the frame is set.
                        if (myCameraHandler.this.glFrame == null) {
                            photoWaiting = this;
                            return;
                        }
                        try {
                            // Save the GL frame as a PNG:
                            saveGL(myCameraHandler.this.glFrame);
                            // overlayImages runs after this.
                        } catch (IOException e) {
                            Log.e(TAG, e.toString());
                        } finally {
                            // The frame is recycled whether or not the save worked; overlayImages
                            // reads the PNG on disk, not this bitmap.
                            myCameraHandler.this.glFrame.recycle();
                        }
                    }

                });
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. overlayImages runs from the finally
     * block, so it is attempted even when opening or writing the PNG throws. Any such exception
     * still propagates afterwards to the caller, which logs it.
     */
    private void saveGL(Bitmap bitmap) throws IOException {
        OutputStream stream = null;

        try {
            stream = new FileOutputStream(glFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
            overlayImages();
        }
    }

    private void overlayImages() {

        // Decode the photo at half size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 halves each side: a 4000x3000 photo decodes as 2000x1500, a quarter of
        // the pixels.
        options.inSampleSize = 2;

        Bitmap bg;
        try {
            bg = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // decodeFile returns null rather than throwing on unreadable data. Turning null into
            // an exception sends both cases down one toast-and-return path, which leaves the
            // source and GL files on disk.
            if (bg == null) {
                throw new IOException("Unable to decode " + file);
            }
        } catch (Exception e) {
            Toast.makeText(context, R.string.unable_to_render_image,Toast.LENGTH_LONG).show();
            return;
        }

        Bitmap fg;
        try {
            // Decoded at full size, since it is scaled to the photo's size further down.
            fg = BitmapFactory.decodeFile(glFile.getAbsolutePath());
            if (fg == null) {
                throw new IOException("Unable to decode " + glFile);
            }
        } catch (Exception e) {
            Toast.makeText(context, R.string.unable_to_render_image,Toast.LENGTH_LONG).show();
            return;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        Log.i(TAG, "Rotation:" + rotation);
        // Picks the overlay's rotation from the screen orientation. ROTATION_90 needs none, and
        // any other value leaves 0.
        int rn = 0;
        switch(rotation){
            case Surface.ROTATION_0: rn = -90; //portrait
                break;
            case Surface.ROTATION_90: rn = 0; //landscape 1
                break;
            case Surface.ROTATION_180: rn = 90; //reverse portrait
                break;
            case Surface.ROTATION_270:  rn = 180; //reverse landscape
                break;

        }

        Matrix m = new Matrix();
        m.postRotate(rn);
        // Example: in portrait, a 1080x1920 screenshot rotated by -90 becomes 1920x1080 before it
        // is scaled.
        fg = Bitmap.createBitmap(fg, 0, 0, fg.getWidth(), fg.getHeight(), m, true);

        // Now resize the fg to match the bg (since the bg is unlikely to be square
        // or landscape:
        fg = Bitmap.createScaledBitmap(fg, bg.getWidth(), bg.getHeight(), false);
        // The frame has just been stretched to exactly these dimensions without filtering, so its
        // aspect ratio can change. The canvas matches the half-size photo.
        Bitmap merged = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(merged);

        // The photo is drawn first and the frame second, so the frame's opaque pixels cover the
        // photo and its transparent ones let the photo show through.
        canvas.drawBitmap(bg, 0f, 0f, null);
        canvas.drawBitmap(fg, 0f, 0f, null);

        OutputStream stream = null;
        boolean written = false;
        try {
            stream = new FileOutputStream(finalFile);
            // compress returns false when encoding fails, and a failed close also clears written.
            // The result counts only when both steps succeed.
            written = merged.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    written = false;
                }
            }
            // Recycled on every path, since only the written file is needed afterwards.
            merged.recycle();
        }
        // Without the merged JPEG, the photo and the overlay stay.
        if (!written) {
            Toast.makeText(context, R.string.unable_to_render_image,Toast.LENGTH_LONG).show();
            return;
        }

        // Now copy over the Exif data
        try {
            // Runs only after the JPEG is complete, because ExifInterface edits an existing file.
            copyExif(file.getAbsolutePath(), finalFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // On the off chance there was an error, I'm not deleting these
            // files until now.
            file.delete();
            // Deleted in the finally block, so the intermediate files are removed even when
            // copying EXIF fails; by this point the merged JPEG exists.
            glFile.delete();
        }

        // The media-scanner broadcast makes the new JPEG visible to apps that browse the device's
        // media.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(finalFile));
        context.sendBroadcast(intent);
    }

    /**
     * Copies each listed tag whose value exists in the source file. It then writes GPS position
     * and altitude from MainScreen.myLocation, overwriting any GPS tags just copied, so that
     * location must be non-null. Nothing reaches the file until saveAttributes is called.
     */
    private void copyExif(String oldPath, String newPath) throws IOException {
        // get the Exif data already generated (width, height, focal, date, etc):
        ExifInterface oldExif = new ExifInterface(oldPath);
        final String[] attributes = new String[]{
                "FNumber",
                "DateTime",
                "DateTimeDigitized",
                "ExposureTime",
                "Flash",
                "FocalLength",
                "GPSAltitude",
                "GPSAltitudeRef",
                "GPSDateStamp",
                "GPSLatitude",
                "GPSLatitudeRef",
                "GPSLongitude",
                "GPSLongitudeRef",
                "GPSProcessingMethod",
                "GPSTimeStamp",
                "ISOSpeedRatings",
                "Make",
                "Model",
                "Orientation",
                "SubSecTime",
                "SubSecTimeDigitized",
                "SubSecTimeOriginal",
                "WhiteBalance"
        };
        // ImageLength and ImageWidth are not copied: the new file is at half size, so its own stay.
        ExifInterface newExif = new ExifInterface(newPath);

        Location myLocation = MainScreen.myLocation;
        // basic EXIF data:
        for (int i=0; i < attributes.length; i++) {
            String value = oldExif.getAttribute(attributes[i]);
            if (value != null) {
                newExif.setAttribute(attributes[i], value);
            }
        }

        // start inserting GPS data
        String latitudeConverted = convertLocationValueToExifFormatWithWorkaround(myLocation.getLatitude()); //latitude
        newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitudeConverted);
        // A negative latitude means south; zero counts as north. The same rule sets west or east
        // for longitude below.
        newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, myLocation.getLatitude() < 0.0 ? "S" : "N"); //latitude reference

        String longitudeConverted = convertLocationValueToExifFormatWithWorkaround(myLocation.getLongitude());
        newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitudeConverted); //longitude
        newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, myLocation.getLongitude() < 0.0 ? "W" : "E");  //longitude reference

        // The altitude is truncated to whole metres by convertDoubleToRationalStr. For example,
        // -12.7 is written as 12/1 with ref 1.
        newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE,
                convertDoubleToRationalStr(Math.abs(myLocation.getAltitude()))); //altitude

        // Altitude reference: 0 = at or above sea level, 1 = below sea level
        if (myLocation.getAltitude() >= 0)
            newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, "0");
        else
            newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, "1");

        newExif.saveAttributes();
    }

    /**
     * Builds an EXIF rational like "37/1,46/1,2930000/100000" from 37:46:29.3. The seconds are
     * parsed with the default locale, so a comma decimal separator also works. If parsing fails,
     * only degrees and minutes are returned. EXIF rationals carry no sign, so the value's size is
     * written and the hemisphere goes in the ref tag.
     */
    private static String convertLocationValueToExifFormatWithWorkaround(double value){
        // FORMAT_SECONDS yields degrees:minutes:seconds, so the split gives three parts. Taking
        // the absolute value keeps a minus sign off the degrees.
        final String[] parseValue = Location.convert(Math.abs(value),Location.FORMAT_SECONDS).split(":");
        final  NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        String result =
                parseValue[0] + "/1,"
                        + parseValue[1] + "/1";

        try {
            double sec = nf.parse(parseValue[2]).doubleValue();
            // Scaling by 100000 keeps five decimal places of the seconds; the int cast truncates
            // anything beyond that.
            sec = sec * 100000.0d;
            result =
                    parseValue[0] + "/1,"
                            + parseValue[1] + "/1,"
                            + (int)sec + "/100000";

        } catch (ParseException e) {
        }
        return result;
    }

    private static String convertDoubleToRationalStr(double value){
        // Keeps only the integer part: 152.6 gives "152", which is returned as "152/1".
        String wholeNumber =
                Double.toString(value).split("\\.")[0].split(",")[0];
        return wholeNumber+"/1";
    }

}
