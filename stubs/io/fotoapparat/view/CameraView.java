package io.fotoapparat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Fotoapparat's camera preview view: it draws the stand-in camera's frame,
 * scaled to fill the view and centred.
 */
public class CameraView extends View implements CameraRenderer {

    private Bitmap frame;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showPreview(Bitmap frame) {
        this.frame = frame;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame == null) {
            return;
        }
        float scale = Math.max((float) getWidth() / frame.getWidth(),
                (float) getHeight() / frame.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - frame.getWidth() * scale) / 2,
                (getHeight() - frame.getHeight() * scale) / 2);
        canvas.drawBitmap(frame, matrix, null);
    }
}
