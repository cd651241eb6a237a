// Stand-in for the maker's ad SDK (not served): shows no ad and hands control straight back.
package app.adrequest;

import android.app.Activity;

/**
 * One request to show an interstitial over an activity; onClosed runs when the ad is done.
 */
public abstract class InterstitialRequest<T extends InterstitialRequest<T>> {

    protected final Activity activity;
    private Runnable onClosed;

    protected InterstitialRequest(Activity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    public T setOnClosed(Runnable onClosed) {
        this.onClosed = onClosed;
        return (T) this;
    }

    public void close() {
        if (onClosed != null) {
            onClosed.run();
        }
    }
}
