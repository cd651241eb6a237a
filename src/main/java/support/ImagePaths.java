package support;

/**
 * Where the editor's bundled pictures (template thumbnails and shapes, asset paths) are loaded
 * from.
 */
public abstract class ImagePaths {

    public static String basePath = "file:///android_asset/";
}
