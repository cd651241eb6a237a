// Stand-in for the maker's ad SDK (not served): shows no ad and hands control straight back.
package app.ads;

/**
 * Holds the app's configuration callbacks for the interstitial, activity and placement options.
 */
public class AdConfig {

    public interface Configurator {
        void configure(Object options);
    }

    private Configurator interstitialOptions;
    private Configurator activityOptions;
    private Configurator placementOptions;

    public AdConfig setInterstitialOptions(Configurator configurator) {
        this.interstitialOptions = configurator;
        return this;
    }

    public AdConfig setActivityOptions(Configurator configurator) {
        this.activityOptions = configurator;
        return this;
    }

    public AdConfig setPlacementOptions(Configurator configurator) {
        this.placementOptions = configurator;
        return this;
    }

    void apply(Object interstitial, Object activity, Object placement) {
        if (interstitialOptions != null) {
            interstitialOptions.configure(interstitial);
        }
        if (activityOptions != null) {
            activityOptions.configure(activity);
        }
        if (placementOptions != null) {
            placementOptions.configure(placement);
        }
    }
}
