package event;

/**
 * The "view as" choice of a private album changed: its page is rebuilt.
 */
public class PrivacyViewAsChangeEvent {
}
