// Stand-in for the maker's ad SDK (not served): how many native ads a container holds.
package ads;

public interface AdStateListener {
    void onAdStateChanged(int index, int count);
}
