/*
 * Callbacks for a load: a progress value while it runs, and one call when it ends.
 */
package loading;

public interface LoadingListener {
    void onLoadProgress(int progress);

    void onLoadFinished();
}
