package com.obvelin.milepost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The start, not a test: the host's part of starting the app in Robolectric. It starts
 * MainScreen, grants what it asks for as a user would, feeds it the GPS fix given as
 * -Dfix=latitude,longitude and writes what the window then shows to target/mainscreen.png.
 * The tests start the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // London when -Dfix is not given. A value with no comma fails on fix[1].
        String[] fix = System.getProperty("fix", "51.5074,-0.1278").split(",");
        MainScreen screen = launch();
        // Altitude is always 0 from here.
        feed(screen, Double.parseDouble(fix[0]), Double.parseDouble(fix[1]), 0);
        System.out.println("MainScreen as shown: " + show(screen).getAbsolutePath());
    }

    /** Writes what the window shows to target/mainscreen.png. */
    static File show(Activity screen) throws IOException {
        View window = screen.getWindow().getDecorView();
        // The window must be laid out already; a width or height of 0 makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // Relative to the working directory. target must exist, and each call overwrites the same
        // file.
        File png = new File("target/mainscreen.png");
        try (OutputStream stream = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return png;
    }

    /** Starts MainScreen and grants the permissions that it asks for. */
    static MainScreen launch() {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Null when MainScreen asked for nothing because both permissions were already granted;
        // the next line then throws.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(screen.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Granting alone doesn't reach the activity, so the callback is called by hand, as the
        // system would call it after its dialog.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        return screen;
    }

    /** A GPS fix, as the GPS hands it to the app. */
    static void feed(Context context, double latitude, double longitude, double altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        // Runs what the delivery posted, so the signs and the shutter are up to date when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
