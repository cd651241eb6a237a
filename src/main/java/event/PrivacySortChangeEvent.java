package event;

/**
 * The sort order of the private space changed: its pages reload.
 */
public class PrivacySortChangeEvent {
    public static PrivacySortChangeEvent create() {
        return new PrivacySortChangeEvent();
    }
}
