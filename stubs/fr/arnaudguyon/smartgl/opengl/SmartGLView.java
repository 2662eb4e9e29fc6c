package fr.arnaudguyon.smartgl.opengl;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for SmartGL's GL view: a plain transparent view, no GL, that draws its renderer's
 * sprites over whatever lies below it.
 */
public class SmartGLView extends View {

    private SmartGLRenderer renderer;
    private SmartGLViewController controller;

    public SmartGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultRenderer(Context context) {
        renderer = new SmartGLRenderer();
    }

    public SmartGLRenderer getSmartGLRenderer() {
        return renderer;
    }

    public void setController(SmartGLViewController controller) {
        this.controller = controller;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        controller.onPrepareView(this);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        renderer.width = width;
        renderer.height = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        renderer.draw(canvas);
    }
}
