package app.listener;

/**
 * What the full-screen image view reports to its screen: a rotate gesture asked to turn the image
 * by degrees, and a tap that releases (shows or hides) the screen's bars.
 */
public interface ImageRotateListener {

    void onRotateRequested(int degrees);

    void onReleaseRequested();
}
