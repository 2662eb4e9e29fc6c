/*
 * Shows the camera preview with an overlay of signs, one per chosen place, and keeps their
 * distances current as GPS fixes arrive. onCreate makes the picture folder, wires the overlay view
 * and the camera handler, and sets up both buttons. It then either follows the GPS at once or
 * first asks for the camera and location permissions, in which case onRequestPermissionsResult
 * starts the GPS. Each fix reaches onLocationChanged, which stores it in the static myLocation,
 * enables the shutter and rebuilds the signs through drawSigns. myLocation and
 * programImageDirectory are static, so they outlive one instance of the screen, and the tests read
 * both.
 */
package com.obvelin.milepost;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import fr.arnaudguyon.smartgl.opengl.RenderPassSprite;
import fr.arnaudguyon.smartgl.opengl.SmartGLView;
import fr.arnaudguyon.smartgl.opengl.SmartGLViewController;
import fr.arnaudguyon.smartgl.opengl.Sprite;
import fr.arnaudguyon.smartgl.opengl.Texture;

import io.fotoapparat.view.CameraView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera preview with a signpost over it: one sign for each chosen place, with its distance
 * from here once there is a fix. The shutter saves a photo with the signs merged in.
 */
public class MainScreen extends AppCompatActivity implements SmartGLViewController,
        LocationListener {

    /**
     * Index 0 is the camera permission and index 1 the location permission; onCreate and
     * onRequestPermissionsResult pick them by these indexes.
     */
    private static final String[] PERMISSIONS = { android.Manifest.permission.CAMERA,
            android.Manifest.permission.ACCESS_FINE_LOCATION };
    private static final int PERMISSIONS_REQUEST = 1;
    // Road-sign green, with white text.
    static final int SIGN_COLOUR = 0xFF1B5E20;
    static SmartGLView mSmartGLView;
    static File programImageDirectory;
    // The last GPS fix; null until the first one.
    static Location myLocation;
    // The texts of the signs on show, one per chosen place.
    final List<String> signs = new ArrayList<>();
    private myCameraHandler cameraHandler;
    private RenderPassSprite signPass;
    private Button shutterButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);

        // Photos go to a folder named after the app inside the shared Pictures folder; the tests
        // list this folder to find them.
        programImageDirectory = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        programImageDirectory.mkdirs();

        // signPass has to exist before the view gets this controller, because onPrepareView hands
        // it to the renderer and drawSigns fills it.
        signPass = new RenderPassSprite();
        mSmartGLView = findViewById(R.id.smartgl_view);
        mSmartGLView.setDefaultRenderer(this);
        mSmartGLView.setController(this);

        cameraHandler = new myCameraHandler(this);
        cameraHandler.passView((CameraView) findViewById(R.id.camera_view));

        // copyExif needs a location, so there is no photo before the first fix.
        shutterButton = findViewById(R.id.shutter);
        // myLocation is static, so a fix taken by an earlier instance of this screen enables the
        // shutter at once.
        shutterButton.setEnabled(myLocation != null);
        shutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraHandler.takePicture();
            }
        });
        findViewById(R.id.places).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainScreen.this, SelectPlace.class));
            }
        });

        // The GPS is followed straight away only when both permissions are already held; otherwise
        // both are asked for together.
        if (checkSelfPermission(PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED) {
            requestLocationUpdates();
        } else {
            requestPermissions(PERMISSIONS, PERMISSIONS_REQUEST);
        }
        // The signs are drawn at once, as names only unless myLocation is already set.
        drawSigns();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart follows onCreate, so cameraHandler has already been built and given the camera
        // view when this static field is read.
        myCameraHandler.fotoapparat.start();
    }

    @Override
    protected void onStop() {
        // The camera stops before super.onStop, the reverse of onStart, which starts it after
        // super.onStart.
        myCameraHandler.fotoapparat.stop();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // requestCode and grantResults are not read: the location permission is checked again, and
        // the GPS is followed whenever it is held, whatever the answer for the camera was.
        if (checkSelfPermission(PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED) {
            requestLocationUpdates();
        }
    }

    private void requestLocationUpdates() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A minimum time and distance of 0 ask for every GPS update, and each update redraws every
        // sign.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        myLocation = location;
        shutterButton.setEnabled(true);
        drawSigns();
    }

    @Override
    public void onPrepareView(SmartGLView smartGLView) {
        smartGLView.getSmartGLRenderer().addRenderPass(signPass);
    }

    /**
     * Puts one sign per chosen place on the overlay: its name, then its distance in km from
     * myLocation once there is a fix.
     */
    private void drawSigns() {
        // A new data source is opened and closed on each call, so every fix reads the chosen
        // places from the database again.
        CurrentPlacesDataSource currentPlacesDataSource = new CurrentPlacesDataSource(this);
        currentPlacesDataSource.open();
        signs.clear();
        for (CurrentPlace currentPlace : currentPlacesDataSource.getAllCurrentPlaces()) {
            // A chosen row holds only a place id, so the name and coordinates come from a second
            // lookup.
            Place place = currentPlacesDataSource.getCurrentPlaceData(currentPlace.getPlaceId());
            String sign = place.getName();
            if (myLocation != null) {
                float[] metres = new float[1];
                Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(),
                        place.getLatitude(), place.getLongitude(), metres);
                // Metres become whole km through Math.round on a float: 1499 m gives 1.499 and so
                // 1 km, 1500 m gives 2 km, and anything under 500 m gives 0 km.
                sign += "  " + Math.round(metres[0] / 1000) + " km";
            }
            signs.add(sign);
        }
        currentPlacesDataSource.close();

        // The old sprites are removed first, so each call leaves exactly one sprite per sign.
        signPass.clearObjects();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < signs.size(); i++) {
            Sprite sprite = signSprite(signs.get(i), density);
            // Signs stack down the left, 12 dp in and 44 dp apart; the boards are 36 dp high,
            // which leaves 8 dp between them. At density 2 the second sign (i = 1) sits at x 24
            // px, y 112 px.
            sprite.setPos(12 * density, (12 + 44 * i) * density);
            signPass.addSprite(sprite);
        }
    }

    /**
     * A solid board, as wide as its text, with the text on it.
     */
    private static Sprite signSprite(String text, float density) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(18 * density);
        // The text starts 12 dp in, so the extra 24 dp gives the same margin on the right; at
        // density 1, text measuring 100 px gets a board 124 px wide.
        int width = (int) (paint.measureText(text) + 24 * density);
        int height = (int) (36 * density);
        Bitmap board = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(board);
        canvas.drawColor(SIGN_COLOUR);
        // The baseline sits 24 dp down the 36 dp board, with 18 dp text above it.
        canvas.drawText(text, 12 * density, 24 * density, paint);
        Sprite sprite = new Sprite(width, height);
        sprite.setTexture(new Texture(width, height, board));
        return sprite;
    }
}
