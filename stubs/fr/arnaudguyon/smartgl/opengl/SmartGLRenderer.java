package fr.arnaudguyon.smartgl.opengl;

/**
 * Stand-in for SmartGL's default renderer: the 2D renderer, as it is.
 */
public class SmartGLRenderer extends OpenGLRenderer {
}
