// Stand-in for the maker's ad SDK (not served): shows no ad and hands control straight back.
package app.adrequest;

import android.app.Activity;

public class FeatureInterstitialRequest extends InterstitialRequest<FeatureInterstitialRequest> {

    private final String group;
    private int interval;
    private int startCount;

    public FeatureInterstitialRequest(Activity activity, String group) {
        super(activity);
        this.group = group;
    }

    public FeatureInterstitialRequest setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public FeatureInterstitialRequest setStartCount(int startCount) {
        this.startCount = startCount;
        return this;
    }
}
