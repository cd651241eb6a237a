package radio;

/**
 * Hears a checkable group: the user checked another of its views.
 */
public interface OnModeChangedListener {

    void onModeChanged(CheckableGroup group, int id);
}
