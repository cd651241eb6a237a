package event;

/**
 * A privacy screen reported a passed unlock.
 */
public class AuthStartedEvent {
}
