// Stand-in for the maker's shared view library (com.lfj, not served): its centring list is the
// program's own ScrollToCenterLayoutManager.
package com.lfj.common.view.recycler;

import android.content.Context;

import com.prisario.gallery.view.recyclerview.layoutmanager.ScrollToCenterLayoutManager;

/**
 * A linear list whose smooth scroll brings the item to the middle of the list.
 */
public class CenterLayoutManager extends ScrollToCenterLayoutManager {

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
