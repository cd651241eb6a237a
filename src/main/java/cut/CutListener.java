package cut;

/**
 * Progress and end of a VideoCutTask, called on the main thread.
 */
public interface CutListener {
    /**
     * progress is a 0..1 fraction of the cut range written so far.
     */
    void onCutProgress(float progress);

    /**
     * destPath is the written file, or null when the cut failed.
     */
    void onCutComplete(String destPath);
}
