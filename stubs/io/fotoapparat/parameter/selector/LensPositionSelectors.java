package io.fotoapparat.parameter.selector;

import io.fotoapparat.parameter.LensPosition;

/**
 * Stand-in for Fotoapparat's lens position selectors.
 */
public class LensPositionSelectors {

    public static SelectorFunction<LensPosition> back() {
        return Selectors.item(LensPosition.BACK);
    }
}
