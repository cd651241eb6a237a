// Stand-in for the maker's ad SDK (not served): shows no ad and hands control straight back.
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import app.adconfig.ActivityOptions;
import app.adconfig.InterstitialOptions;
import app.adconfig.PlacementOptions;
import app.adrequest.InterstitialRequest;

/**
 * Keeps the few flags the app sets and answers every show at once: the request's close callback
 * runs as if the ad had been shown and closed.
 */
public class AdController {

    private static final AdController instance = new AdController();

    private boolean externalLaunch;
    private boolean internalNavigation;
    private boolean testMode;

    public static AdController getInstance() {
        return instance;
    }

    /**
     * Runs the app's configuration callbacks on fresh option objects, as the SDK does on start.
     */
    public void init(Context context, AdConfig config) {
        config.apply(new InterstitialOptions(), new ActivityOptions(), new PlacementOptions());
    }

    public void show(String placement, InterstitialRequest request) {
        request.close();
    }

    /**
     * Preloads an ad of a type for a slot: the stand-in has none to load.
     */
    public void loadAd(Context context, int type, int slot) {
    }

    public void showPendingAd(Activity activity, Runnable onClosed) {
        if (onClosed != null) {
            onClosed.run();
        }
    }

    public void dispatchTouch(Activity activity, MotionEvent event) {
    }

    public void enableTestMode() {
        testMode = true;
    }

    public boolean isExternalLaunch() {
        return externalLaunch;
    }

    public void setExternalLaunch(boolean externalLaunch) {
        this.externalLaunch = externalLaunch;
    }

    public void setInternalNavigation(boolean internalNavigation) {
        this.internalNavigation = internalNavigation;
    }

    public void onExitCancelled() {
    }
}
