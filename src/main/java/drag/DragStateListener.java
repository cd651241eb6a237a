package drag;

/**
 * A row told when a drag picks it up (onItemSelected) and when it is dropped (onItemClear).
 */
public interface DragStateListener {
    void onItemSelected();

    void onItemClear();
}
