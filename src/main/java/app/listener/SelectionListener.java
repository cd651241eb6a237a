package app.listener;

/** The target of a drag to reorder: the row at {@code fromPosition} was dropped on {@code toPosition}. */
public interface SelectionListener {

    void onItemMove(int fromPosition, int toPosition);
}
