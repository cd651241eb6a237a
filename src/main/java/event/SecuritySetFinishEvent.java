package event;

/**
 * The security question was saved: the security tip goes away.
 */
public class SecuritySetFinishEvent {
    public static SecuritySetFinishEvent create() {
        return new SecuritySetFinishEvent();
    }
}
