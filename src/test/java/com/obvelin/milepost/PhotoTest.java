/*
 * Checks the shutter end to end under Robolectric. After a fix, a press leaves one camera photo in
 * the picture folder. Running the main looper then turns it into a single IMG_ photo with the
 * signs drawn in, GPS tags in its EXIF and a media-scan broadcast. Two tests spoil the step in
 * between, one with an empty camera photo and one with a folder in the way of the merged file, and
 * expect a toast with the camera photo kept.
 */
package com.obvelin.milepost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;

import io.fotoapparat.Fotoapparat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * myLocation is static, so it is cleared to make the shutter start disabled and to let only
     * this test's fix count.
     */
    @Before
    public void noFixYet() {
        MainScreen.myLocation = null;
    }

    private MainScreen screen;

    /**
     * Presses the shutter after the fix and hands back the camera's photo, which comes before
     * the screenshot of the signs.
     */
    private File press(double latitude, double longitude, double altitude) {
        screen = Start.launch();
        Start.feed(screen, latitude, longitude, altitude);
        screen.findViewById(R.id.shutter).performClick();
        // The looper has not run yet, so the one file here is the camera's photo from before the
        // signs are merged in.
        File[] files = MainScreen.programImageDirectory.listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    /** Takes a photo after the fix and hands back the one file that it leaves. */
    private ExifInterface shoot(double latitude, double longitude, double altitude)
            throws Exception {
        press(latitude, longitude, altitude);
        // Running the posted work lets the overlay screenshot be taken and merged with the camera
        // photo.
        shadowOf(Looper.getMainLooper()).idle();
        File[] files = MainScreen.programImageDirectory.listFiles();
        assertEquals(1, files.length);
        // The merged photo must be the only file left, named from the time it was taken as eight
        // digits, an underscore and six digits.
        assertTrue(files[0].getName(), files[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        List<Intent> broadcasts = shadowOf(screen.getApplication()).getBroadcastIntents();
        // The newest broadcast must ask the media scanner to pick up that file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(files[0]), scan.getData());
        return new ExifInterface(files[0].getPath());
    }

    private static boolean near(int colour, int expected) {
        // A channel within 11 of the target counts as a match, which leaves room for the colour
        // shifts of JPEG compression.
        return Math.abs(Color.red(colour) - Color.red(expected)) < 12
                && Math.abs(Color.green(colour) - Color.green(expected)) < 12
                && Math.abs(Color.blue(colour) - Color.blue(expected)) < 12;
    }

    @Test
    public void shutterSavesTheFrameWithTheSignsAndTheFixInExif() throws Exception {
        ExifInterface exif = shoot(51.5074, -0.1278, 35);

        Bitmap photo = BitmapFactory.decodeFile(
                MainScreen.programImageDirectory.listFiles()[0].getPath());
        assertEquals(800, photo.getWidth());
        assertEquals(600, photo.getHeight());
        int camera = 0;
        int signs = 0;
        // Taking every fourth pixel both ways gives 200 by 150, that is 30000 samples, so over
        // 15000 camera samples means more than half of them show the frame.
        for (int x = 0; x < photo.getWidth(); x += 4) {
            for (int y = 0; y < photo.getHeight(); y += 4) {
                camera += near(photo.getPixel(x, y), Fotoapparat.FRAME_COLOUR) ? 1 : 0;
                signs += near(photo.getPixel(x, y), MainScreen.SIGN_COLOUR) ? 1 : 0;
            }
        }
        assertTrue(camera > 15000);
        assertTrue(signs > 500);

        assertEquals("Stand-in", exif.getAttribute(ExifInterface.TAG_MAKE));
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        // The coordinates must survive the round trip through EXIF to within 0.0001 degree.
        assertArrayEquals(new float[] { 51.5074f, -0.1278f }, latLong, 1e-4f);
        assertEquals("N", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("W", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        assertEquals(35, exif.getAltitude(0), 1e-9);
    }

    @Test
    public void southAndEastAndBelowTheSeaAreTaggedToo() throws Exception {
        ExifInterface exif = shoot(-33.8688, 151.2093, -12.7);
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        assertArrayEquals(new float[] { -33.8688f, 151.2093f }, latLong, 1e-4f);
        assertEquals("S", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("E", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        // -12.7 m comes back as -12, so only the whole metres are expected to survive.
        assertEquals(-12, exif.getAltitude(0), 1e-9);
    }

    @Test
    public void aPhotoNotYetWrittenIsReportedAndKept() throws Exception {
        File photo = press(51.5074, -0.1278, 35);
        // The camera has not written its photo yet.
        new FileOutputStream(photo).close();
        // With the camera photo emptied, running the looper leaves the merge nothing to decode.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.unable_to_render_image),
                ShadowToast.getTextOfLatestToast());
        assertTrue(photo.exists());
    }

    @Test
    public void aMergedPhotoThatCannotBeWrittenLeavesTheCameraPhoto() throws Exception {
        // press returns the camera photo, whose name carries .SOURCE; without it, the name is the
        // one the merged photo would take.
        File photo = press(51.5074, -0.1278, 35);
        // A folder stands at the merged photo's name.
        new File(photo.getPath().replace(".SOURCE", "")).mkdir();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.unable_to_render_image),
                ShadowToast.getTextOfLatestToast());
        assertTrue(photo.exists());
        // Three entries remain, with the camera photo and the blocking folder among them.
        assertEquals(3, MainScreen.programImageDirectory.listFiles().length);
    }
}
