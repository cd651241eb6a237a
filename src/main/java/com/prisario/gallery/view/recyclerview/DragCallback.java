/*
 * Drives ItemTouchHelper dragging for the album grids. canDrag filters both the row that is picked
 * up and the row it is dropped on. An accepted move is first applied to the adapter's data through
 * SelectionListener and then announced with notifyItemMoved. Holders that implement
 * DragSelectableItem are told when a drag starts and when the drop finishes. Swiping is disabled.
 */
package com.prisario.gallery.view.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.SelectionListener;

/**
 * Drag to reorder for the album grids. The position filter says which rows may be picked up and
 * dropped on; the adapter, a {@link SelectionListener}, reorders its data and the list shows the move;
 * a holder that is a {@link DragSelectableItem} is told when its drag starts and ends.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    public interface CanDragListener {
        boolean canDrag(int position);
    }

    private final CanDragListener canDragListener;
    /**
     * Long-press dragging is on by default and can be switched off, for example while touches
     * should do something else.
     */
    private boolean longPressDragEnabled = true;

    public DragCallback(CanDragListener canDragListener) {
        this.canDragListener = canDragListener;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    private boolean canDrag(int position) {
        // NO_POSITION is never draggable. With no listener, every other position is draggable.
        return position != RecyclerView.NO_POSITION && (canDragListener == null || canDragListener.canDrag(position));
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!canDrag(viewHolder.getAdapterPosition())) {
            // Zero flags mean this row cannot be picked up at all.
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // Only grids add sideways moves. A plain linear list drags up and down only.
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Blocks drops onto rows that the listener refuses, such as fixed rows.
        return canDrag(target.getAdapterPosition());
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Rechecks both ends, because positions can change while the drag is in progress.
        if (!canDrag(from) || !canDrag(to)) {
            return false;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof SelectionListener) {
            ((SelectionListener) adapter).onItemMove(from, to);
            adapter.notifyItemMoved(from, to);
            return true;
        }
        // An adapter that cannot reorder its data refuses the move, and the row stays where it
        // was.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // This is also called with a null holder when the drag ends, and the instanceof check
        // skips that case.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof DragSelectableItem) {
            ((DragSelectableItem) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs after the superclass has reset the dragged view, for both a drop and a cancelled
        // drag.
        if (viewHolder instanceof DragSelectableItem) {
            ((DragSelectableItem) viewHolder).onItemReleased();
        }
    }
}
