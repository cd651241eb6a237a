// Stand-in for the maker's app-wall (gift/promo) library (not served): its statistics are only
// counted in memory, nothing is sent.
package statistics;

public abstract class GiftStatistics {
    private static int showRequests;
    private static int shown;
    private static int dismissed;

    public static void recordGiftShow(int count) {
        showRequests += count;
    }

    public static void onGiftShown() {
        shown++;
    }

    public static void onGiftDismissed() {
        dismissed++;
    }
}
