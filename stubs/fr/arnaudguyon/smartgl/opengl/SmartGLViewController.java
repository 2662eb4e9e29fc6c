package fr.arnaudguyon.smartgl.opengl;

/**
 * Stand-in for SmartGL's view controller.
 */
public interface SmartGLViewController {

    /** Called once the view is ready to take render passes: here, when it is attached. */
    void onPrepareView(SmartGLView smartGLView);
}
