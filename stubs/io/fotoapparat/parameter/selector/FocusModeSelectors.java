package io.fotoapparat.parameter.selector;

import io.fotoapparat.parameter.FocusMode;

/**
 * Stand-in for Fotoapparat's focus mode selectors.
 */
public class FocusModeSelectors {

    public static SelectorFunction<FocusMode> continuousFocus() {
        return Selectors.item(FocusMode.CONTINUOUS_FOCUS);
    }

    public static SelectorFunction<FocusMode> autoFocus() {
        return Selectors.item(FocusMode.AUTO);
    }

    public static SelectorFunction<FocusMode> fixed() {
        return Selectors.item(FocusMode.FIXED);
    }
}
