package history;

import java.util.ArrayDeque;

/**
 * The editor's undo and redo stacks, shared by the tools of one editing session. A record is
 * whatever the tool that adds it can apply again (an EditRecord of the text panels, a mask record
 * of the cutout view). The listener is told the size of both stacks after each change.
 */
public class HistoryManager {

    public interface OnHistoryChangedListener {
        void onHistoryChanged(int undoCount, int redoCount);
    }

    private static final HistoryManager instance = new HistoryManager();

    private final ArrayDeque<Object> undoStack = new ArrayDeque<>();
    private final ArrayDeque<Object> redoStack = new ArrayDeque<>();
    private OnHistoryChangedListener listener;

    public static HistoryManager getInstance() {
        return instance;
    }

    /**
     * Puts a new record on the undo stack. A new edit ends every redo that was possible before it.
     */
    public synchronized void add(Object record) {
        undoStack.push(record);
        redoStack.clear();
        notifyChanged();
    }

    /**
     * Moves the newest record to the redo stack and returns it, or returns null when there is
     * nothing to undo.
     */
    public synchronized Object undo() {
        Object record = undoStack.poll();
        if (record != null) {
            redoStack.push(record);
            notifyChanged();
        }
        return record;
    }

    /**
     * Moves the newest undone record back to the undo stack and returns it, or returns null when
     * there is nothing to redo.
     */
    public synchronized Object redo() {
        Object record = redoStack.poll();
        if (record != null) {
            undoStack.push(record);
            notifyChanged();
        }
        return record;
    }

    public synchronized void setListener(OnHistoryChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Ends the session: both stacks are emptied and the listener is dropped.
     */
    public synchronized void release() {
        undoStack.clear();
        redoStack.clear();
        listener = null;
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onHistoryChanged(undoStack.size(), redoStack.size());
        }
    }
}
