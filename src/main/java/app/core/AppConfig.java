package app.core;

/**
 * Process-wide display switches.
 */
public abstract class AppConfig {
    /** Whether album pickers load each album's cover thumbnail. */
    public static boolean loadGroupThumbnails = true;
    /** Whether animated images (GIF, animated WebP) play in their views. */
    public static boolean animationEnabled = true;
}
