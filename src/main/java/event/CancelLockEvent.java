package event;

/**
 * The unlock screen was left without unlocking: the private screens close.
 */
public class CancelLockEvent {
}
