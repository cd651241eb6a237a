// Stand-in for the maker's ad SDK (not served): a banner slot that never holds an ad. Ads are off,
// and a listener is told at once that the banner has no size.
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import callback.BannerStateListener;

public class BannerAdsContainer extends FrameLayout {

    public BannerAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerStateListener(BannerStateListener listener) {
        if (listener != null) {
            listener.onBannerStateChanged(0, 0);
        }
    }

    /** The ad placement the slot would show. */
    public void setAdSlot(String slotName) {
    }

    public boolean isAdsEnabled() {
        return false;
    }
}
