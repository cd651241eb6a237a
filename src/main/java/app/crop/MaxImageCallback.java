package app.crop;

/**
 * The end of loading a picture into a crop view. Called on the main thread.
 */
public interface MaxImageCallback {
    void onLoaded();

    void onLoadFailed();
}
