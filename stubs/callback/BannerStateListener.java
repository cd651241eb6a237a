// Stand-in for the maker's ad SDK (not served): the size of the banner a slot shows.
package callback;

public interface BannerStateListener {
    void onBannerStateChanged(int width, int height);
}
