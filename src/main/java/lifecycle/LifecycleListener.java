package lifecycle;

/**
 * Follows a fragment's view: resumed and destroyed.
 */
public interface LifecycleListener {
    void onResume();

    void onDestroyView();
}
