package event;

/**
 * A search result was opened: the search screen records the typed text in its history.
 */
public class EventKey {
    public static EventKey create() {
        return new EventKey();
    }
}
