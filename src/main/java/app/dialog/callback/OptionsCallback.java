package app.dialog.callback;

/**
 * The rows of the wallpaper sheet (ActionSheetDialog).
 */
public interface OptionsCallback {
    void onAttach();

    void onHomeAndLock();

    void onHome();

    void onLock();
}
