// Stand-in for the maker's app-wall (gift/promo) library (not served); it has no gifts to show.
package w4;

import com.prisario.appwall.GiftEntity;

public class GiftFlags {

    /**
     * {new, hot} for the gift's badge.
     */
    public static boolean[] getStatusFlags(GiftEntity gift) {
        return new boolean[]{gift.isNew(), gift.isHot()};
    }
}
