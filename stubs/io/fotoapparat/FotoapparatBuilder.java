package io.fotoapparat;

import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.Size;
import io.fotoapparat.parameter.selector.SelectorFunction;
import io.fotoapparat.view.CameraRenderer;

/**
 * Stand-in for Fotoapparat's builder: build() lets each selector choose from what the stand-in
 * camera offers, and fails when one finds nothing.
 */
public class FotoapparatBuilder {

    private CameraRenderer renderer;
    private SelectorFunction<Size> photoSize;
    private SelectorFunction<LensPosition> lensPosition;
    private SelectorFunction<FocusMode> focusMode;

    FotoapparatBuilder() {
    }

    public FotoapparatBuilder into(CameraRenderer renderer) {
        this.renderer = renderer;
        return this;
    }

    /** The stand-in preview always fills the view, centre-cropped: the one type there is. */
    public FotoapparatBuilder previewScaleType(ScaleType scaleType) {
        return this;
    }

    public FotoapparatBuilder photoSize(SelectorFunction<Size> selector) {
        photoSize = selector;
        return this;
    }

    public FotoapparatBuilder lensPosition(SelectorFunction<LensPosition> selector) {
        lensPosition = selector;
        return this;
    }

    public FotoapparatBuilder focusMode(SelectorFunction<FocusMode> selector) {
        focusMode = selector;
        return this;
    }

    public Fotoapparat build() {
        // An unset selector throws NullPointerException here, unlike Fotoapparat, which gives each
        // selector a default.
        choose(lensPosition.select(Fotoapparat.LENS_POSITIONS));
        choose(focusMode.select(Fotoapparat.FOCUS_MODES));
        return new Fotoapparat(renderer, choose(photoSize.select(Fotoapparat.SIZES)));
    }

    private static <T> T choose(T chosen) {
        if (chosen == null) {
            throw new IllegalStateException("The camera offers nothing that the selector takes");
        }
        return chosen;
    }
}
