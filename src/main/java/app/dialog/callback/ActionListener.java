package app.dialog.callback;

/**
 * The two actions of ActionButtonsDialog. Each returns whether the dialog should close.
 */
public interface ActionListener {
    boolean onCollage();

    boolean onCollageWide();
}
