/*
 * Static entry points that configure and drive the app's ad controller and promo manager. initAds
 * sets up the promo manager first. It then sets up the ad controller with three option callbacks,
 * each casting its config and handing it to the matching configure method, and it turns on test
 * mode in debug builds. Each show method asks the controller for a named placement with a request
 * that carries the close callback. maybeShowMainAd reads, and always clears, the flag set by
 * setPendingMainAd; the external-launch flag set on VIEW intents is cleared after an exit
 * interstitial is requested.
 */
package app.filepaths;

import android.app.Activity;

import com.prisario.gallery.activity.ActivityFeedback;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.base.BaseActivity;

import app.adconfig.ActivityOptions;
import app.adconfig.DialogStyle;
import app.adconfig.InterstitialOptions;
import app.adconfig.PlacementOptions;

import app.adrequest.ExitInterstitialRequest;
import app.adrequest.FeatureInterstitialRequest;
import app.adrequest.MainInterstitialRequest;

import app.ads.AdConfig;
import app.ads.AdController;

import util.AppContext;
import util.LogUtils;

import app.consent.ConsentDialog;

import app.dialog.OptionDialog;
import app.dialog.OptionDialogConfig;

import app.promo.PromoConfig;
import app.promo.PromoManager;

import app.resources.ResourceIds;

import app.theme.ThemeManager;

public abstract class AdManager {
    private static boolean pendingMainAd;

    /**
     * Switches interstitials on or off as a whole with GlobalSwitches.enabled, then sets per-type
     * switches and fallback values: the features placement defaults to on and the main placement
     * to off.
     */
    public static void configureInterstitials(InterstitialOptions builder) {
        builder.setEnabled(GlobalSwitches.enabled)
                .setTypeEnabled(6, false)
                .setTypeEnabled(1, true)
                .setRemoteDefault("enter_app_open_ad", false)
                .setPlacementDefault("ADMOB_INTERSTITIAL_FEATURES", true)
                .setPlacementDefault("ADMOB_INTERSTITIAL_MAIN", false);
    }

    public static void configureBanners(PlacementOptions builder) {
        builder.addPlacement("ADMOB_BANNER")
                .addPlacement("ADMOB_INTERSTITIAL_FEATURES")
                .addPlacement("ADMOB_NATIVE");
    }

    public static void configureActivities(ActivityOptions builder) {
        builder.excludeActivity(ActivityFeedback.class);
    }

    /**
     * Only a launch from a VIEW intent marks the external-launch flag; a null intent or any other
     * action leaves it unchanged. The inner check skips setting the flag when it is already set.
     */
    public static void handleViewAction(android.content.Intent intent) {
        if (intent != null && "android.intent.action.VIEW".equals(intent.getAction())) {
            if (!AdController.getInstance().isExternalLaunch()) {
                AdController.getInstance().setExternalLaunch(true);
            }
        }
    }

    public static void showOptionsDialog(BaseActivity activity) {
        OptionDialog.show(activity, new OptionDialogConfig()
                .setCancelable(true)
                .setOnOptionSelected(which -> {
                    // Choice 0 cancels the exit and choice 1 quits the app; any other value does
                    // nothing.
                    if (which == 0) {
                        AdController.getInstance().onExitCancelled();
                    } else if (which == 1) {
                        AppContext.getInstance().exitApp();
                    }
                }));
    }

    public static void showConsentDialog(BaseActivity activity) {
        // The dialog theme follows whatever theme is current when the dialog is shown.
        ConsentDialog.show(activity, new DialogStyle().setTheme(ThemeManager.getInstance().getCurrentTheme().getDialogTheme()), false, false, (isValid, isAutoShow) -> {
        });
    }

    public static void prepareAds(android.content.Context context) {
    }

    public static void initAds(android.content.Context context) {
        PromoManager.getInstance().init(context, new PromoConfig()
                .setEnabled(GlobalSwitches.enabled)
                .setIcon(ResourceIds.promoIcon)
                .setAutoShow(false));

        // Each callback gets the config as a general type and casts it to the options type that
        // its configure method expects.
        AdController.getInstance().init(context, new AdConfig()
                .setInterstitialOptions(config -> configureInterstitials((InterstitialOptions) config))
                .setActivityOptions(config -> configureActivities((ActivityOptions) config))
                .setPlacementOptions(config -> configureBanners((PlacementOptions) config)));

        if (LogUtils.DEBUG) {
            AdController.getInstance().enableTestMode();
        }
    }

    public static void handleTouch(Activity activity, android.view.MotionEvent event) {
        AdController.getInstance().dispatchTouch(activity, event);
    }

    public static void prepareExitAds(android.content.Context context) {

    }

    /**
     * Tells the ad SDK that the app itself opens the next screen, so coming back from it is not
     * a return to the app.
     */
    public static void setInternalNavigation(boolean internal) {
        AdController.getInstance().setInternalNavigation(internal);
    }

    public static void setPendingMainAd(boolean pending) {
        pendingMainAd = pending;
    }

    public static void showMainInterstitial(android.app.Activity activity, java.lang.Runnable callback) {
        AdController.getInstance().show("ADMOB_INTERSTITIAL_MAIN", new MainInterstitialRequest(activity).setOnClosed(callback));
    }

    public static void showExitInterstitial(android.app.Activity activity, java.lang.Runnable callback) {
        AdController.getInstance().show("ADMOB_INTERSTITIAL_EXIT", new ExitInterstitialRequest(activity)
                .setStyle(new DialogStyle().setTheme(ThemeManager.getInstance().getCurrentTheme().getDialogTheme()))
                .setEnabled(GlobalSwitches.enabled)
                .setOnClosed(callback));
        // This is cleared as soon as show returns, without waiting for the ad to close, so a later
        // VIEW intent can mark the next launch again.
        AdController.getInstance().setExternalLaunch(false);
    }

    public static void showFeaturesInterstitial(android.app.Activity activity, java.lang.Runnable callback) {
        // The features request is tagged "gallery" and carries an interval of 20 and a start count
        // of 1, along with the close callback.
        AdController.getInstance().show("ADMOB_INTERSTITIAL_FEATURES", new FeatureInterstitialRequest(activity, "gallery")
                .setInterval(20)
                .setStartCount(1)
                .setOnClosed(callback));
    }

    public static void maybeShowMainAd(MainActivity activity) {
        // The pending ad is shown only when the main page reports ready. The flag is cleared
        // either way, so a request made before the page is ready is dropped, not retried.
        if (pendingMainAd && activity.isPageReady()) {
            AdController.getInstance().showPendingAd(activity, null);
        }
        pendingMainAd = false;
    }
}
