package app.core;

import app.util.FileUtils;

/**
 * Process-wide display switches.
 */
public abstract class AppConfig {
    /** Whether album pickers load each album's cover thumbnail. */
    public static boolean loadGroupThumbnails = true;
    /** Whether animated images (GIF, animated WebP) play in their views. */
    public static boolean animationEnabled = true;

    private static app.configfile.ConfigSource configSource;

    /**
     * Keeps where the photo editor finds its config files (PhotoEditorLauncher.initialize).
     */
    public static void init(android.content.Context context, app.configfile.ConfigSource source) {
        configSource = source;
    }

    public static app.configfile.ConfigSource getConfigSource() {
        return configSource;
    }

    /**
     * A folder of the app's own under its root folder, for example getDirPath("Download").
     */
    public static String getDirPath(String name) {
        return FileUtils.getRootDir() + name;
    }

    /**
     * Whether two floats are equal within a millionth.
     */
    public static boolean floatEquals(float a, float b) {
        return Math.abs(a - b) < 1e-6f;
    }
}
