package event;

/**
 * A first-time security setup screen closed.
 */
public class FirstSetupCancelEvent {
}
