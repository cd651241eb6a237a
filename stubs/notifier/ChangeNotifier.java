// Stand-in for the maker's promo SDK (not served): the listener type its managers call when their
// data change.
package notifier;

/**
 * Holder of the SDK's change listener.
 */
public class ChangeNotifier {

    public interface Listener {
        void onDataChanged();
    }
}
