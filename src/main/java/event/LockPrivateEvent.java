package event;

/**
 * The private space is locked again (the app came back after the lock delay): private screens ask for the unlock.
 */
public class LockPrivateEvent {
}
