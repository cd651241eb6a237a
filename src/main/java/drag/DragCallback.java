package drag;

/**
 * The list's side of a drag to reorder: which rows may be picked up, and each step of a move
 * (the list moves its data; the adapter is told by DragHelperCallback).
 */
public interface DragCallback {
    boolean onMove(int fromPosition, int toPosition);

    boolean isDragEnabled(int position);
}
