package app.navigation;

/**
 * Told which item of a NavigationLayout was tapped.
 */
public interface OnNavigationListener {

    void onItemSelected(int position);
}
