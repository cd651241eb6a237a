/*
 * Static aliases for the badge drawable resource ids.
 */
package app.res;

import com.prisario.gallery.R;

public abstract class BadgeDrawables {
    public static int badgeHot = R.drawable.badge_hot;
    public static int badgeNew = R.drawable.badge_new;
}
