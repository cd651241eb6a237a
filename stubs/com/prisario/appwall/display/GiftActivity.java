// Stand-in for the maker's app-wall (gift/promo) library (not served); it has no gifts to show.
package com.prisario.appwall.display;

import android.content.Context;

/**
 * The library's gift wall screen. With no gifts to show, opening it does nothing.
 */
public class GiftActivity {

    public static void open(Context context, int page) {
    }
}
