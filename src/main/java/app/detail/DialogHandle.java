package app.detail;

/**
 * A progress dialog already showing: the caller reports the percentage and closes it when the
 * work ends.
 */
public interface DialogHandle {
    void setProgress(int percent);

    void dismiss();
}
