// Stand-in for the maker's ad SDK (not served): shows no ad and hands control straight back.
package app.adrequest;

import android.app.Activity;

public class MainInterstitialRequest extends InterstitialRequest<MainInterstitialRequest> {

    public MainInterstitialRequest(Activity activity) {
        super(activity);
    }
}
