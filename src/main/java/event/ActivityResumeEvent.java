package event;

/**
 * A screen with a lock page came to the front again.
 */
public class ActivityResumeEvent {
    public static ActivityResumeEvent create() {
        return new ActivityResumeEvent();
    }
}
