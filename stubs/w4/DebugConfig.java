// Stand-in for the maker's app-wall (gift/promo) library (not served); it has no gifts to show.
package w4;

public class DebugConfig {

    /**
     * The library's debug logging, off in this build.
     */
    public static boolean isEnabled() {
        return false;
    }
}
