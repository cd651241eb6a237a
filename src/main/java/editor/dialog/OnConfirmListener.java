package editor.dialog;

/**
 * The confirm button of an editor dialog was pressed.
 */
public interface OnConfirmListener {
    void onConfirm();
}
