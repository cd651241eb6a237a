// Stand-in for the maker's shared view library (com.lfj, not served): a plain working version of it.
package com.lfj.common.view.seekbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The seek bar of the editor's panels.
 */
public class CustomSeekBar extends SeekBar {

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
