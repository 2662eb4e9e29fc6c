package io.fotoapparat.parameter;

/**
 * Stand-in for Fotoapparat's lens positions.
 */
public enum LensPosition {
    FRONT, BACK
}
