package io.fotoapparat;

import android.content.Context;
import android.graphics.Bitmap;

import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.Size;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.view.CameraRenderer;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Fotoapparat camera library over a stand-in camera, since the camera is a
 * device. The stand-in camera offers the sizes, lenses and focus modes below; its frame is a
 * plain image of one colour, at the photo size that the selectors pick.
 */
public class Fotoapparat {

    /** What the stand-in camera offers. */
    static final List<Size> SIZES = Arrays.asList(new Size(640, 480), new Size(1600, 1200),
            new Size(1280, 720));
    static final List<LensPosition> LENS_POSITIONS = Arrays.asList(LensPosition.FRONT,
            LensPosition.BACK);
    static final List<FocusMode> FOCUS_MODES = Arrays.asList(FocusMode.AUTO, FocusMode.FIXED);
    /** The colour of the stand-in camera's frame. */
    public static final int FRAME_COLOUR = 0xFF5B7FA6;

    private final CameraRenderer renderer;
    private final Size photoSize;

    Fotoapparat(CameraRenderer renderer, Size photoSize) {
        this.renderer = renderer;
        this.photoSize = photoSize;
    }

    public static FotoapparatBuilder with(Context context) {
        // The context goes unused here, unlike Fotoapparat, whose builder keeps it to reach the
        // camera.
        return new FotoapparatBuilder();
    }

    /** Opens the camera: its preview shows on the renderer. */
    public void start() {
        renderer.showPreview(frame());
    }

    /** Closes the camera: the preview goes. */
    public void stop() {
        renderer.showPreview(null);
    }

    public PhotoResult takePicture() {
        return new PhotoResult(frame());
    }

    private Bitmap frame() {
        Bitmap frame = Bitmap.createBitmap(photoSize.width, photoSize.height,
                Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_COLOUR);
        return frame;
    }
}
