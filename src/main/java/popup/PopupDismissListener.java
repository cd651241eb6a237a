package popup;

/**
 * A popup open over a screen: the screen closes it on the next touch or Back press while
 * canDismiss is true.
 */
public interface PopupDismissListener {
    boolean canDismiss();

    void onDismiss();
}
