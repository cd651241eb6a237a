package event;

/**
 * The hidden state of private albums changed: album grids reload.
 */
public class HidePrivateEvent {
}
