package fr.arnaudguyon.smartgl.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SmartGL's renderer, with no GL: it draws its render passes' sprites on a
 * Canvas, for the view and for a screenshot of the view's size.
 */
public class OpenGLRenderer {

    private final List<RenderPassSprite> renderPasses = new ArrayList<>();
    int width;
    int height;

    public void addRenderPass(RenderPassSprite renderPass) {
        renderPasses.add(renderPass);
    }

    /**
     * Hands over a bitmap of what the view shows, at the view's size. As from the GL thread's
     * next frame, it comes later: once the main looper runs what was posted before it.
     */
    public void takeScreenshot(final OnTakeScreenshot listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bitmap screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                draw(new Canvas(screenshot));
                listener.screenshotTaken(screenshot);
            }
        });
    }

    void draw(Canvas canvas) {
        for (RenderPassSprite renderPass : renderPasses) {
            renderPass.draw(canvas);
        }
    }

    public interface OnTakeScreenshot {
        void screenshotTaken(Bitmap screenshot);
    }
}
