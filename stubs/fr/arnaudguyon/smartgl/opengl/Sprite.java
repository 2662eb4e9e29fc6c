package fr.arnaudguyon.smartgl.opengl;

import android.graphics.RectF;

/**
 * Stand-in for SmartGL's sprite: a texture drawn at its size, with its top left at its position.
 */
public class Sprite {

    private final int width;
    private final int height;
    private float x;
    private float y;
    Texture texture;

    public Sprite(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public void setPos(float x, float y) {
        this.x = x;
        this.y = y;
    }

    RectF bounds() {
        return new RectF(x, y, x + width, y + height);
    }
}
