// Stand-in for the maker's ad SDK (not served): shows no ad and hands control straight back.
package app.adrequest;

import android.app.Activity;

import app.adconfig.DialogStyle;

public class ExitInterstitialRequest extends InterstitialRequest<ExitInterstitialRequest> {

    private DialogStyle style;
    private boolean enabled;

    public ExitInterstitialRequest(Activity activity) {
        super(activity);
    }

    public ExitInterstitialRequest setStyle(DialogStyle style) {
        this.style = style;
        return this;
    }

    public ExitInterstitialRequest setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
