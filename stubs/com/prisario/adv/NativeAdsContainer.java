// Stand-in for the maker's ad SDK (not served): a native-ad slot that never holds an ad. A
// listener is told at once that the slot is empty.
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ads.AdStateListener;

public class NativeAdsContainer extends FrameLayout {

    public NativeAdsContainer(Context context) {
        super(context);
    }

    public NativeAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdStateListener(AdStateListener listener) {
        if (listener != null) {
            listener.onAdStateChanged(0, 0);
        }
    }
}
