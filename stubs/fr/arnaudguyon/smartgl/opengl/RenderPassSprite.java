package fr.arnaudguyon.smartgl.opengl;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SmartGL's render pass of sprites.
 */
public class RenderPassSprite {

    private final List<Sprite> sprites = new ArrayList<>();

    public void addSprite(Sprite sprite) {
        sprites.add(sprite);
    }

    public void clearObjects() {
        sprites.clear();
    }

    void draw(Canvas canvas) {
        for (Sprite sprite : sprites) {
            canvas.drawBitmap(sprite.texture.bitmap, null, sprite.bounds(), null);
        }
    }
}
