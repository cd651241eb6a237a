// Stand-in for the maker's app-wall (gift/promo) library (not served): the view of one promoted app.
package display;

import android.view.View;

/**
 * Makes the content of the gift dialog for a layout type (0 portrait, 1 landscape).
 */
public interface GiftView {
    View createView(int layoutType);
}
