package event;

/**
 * The "view as" choice of the group list changed: its page is rebuilt.
 */
public class ViewAsChangeEvent {
}
