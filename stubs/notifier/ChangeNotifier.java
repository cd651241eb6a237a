// Stands in for the change notifier of the maker's promo SDK (not served): what a screen
// implements to hear that the promoted list changed. The promo stand-in never changes it.
package notifier;

public final class ChangeNotifier {

    private ChangeNotifier() {
    }

    public interface Listener {
        void onDataChanged();
    }
}
