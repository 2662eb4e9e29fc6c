package io.fotoapparat.parameter;

/**
 * Stand-in for Fotoapparat's focus modes.
 */
public enum FocusMode {
    CONTINUOUS_FOCUS, AUTO, FIXED
}
