package event;

/**
 * The private password was set or reset.
 */
public class PasswordResetEvent {
    public static PasswordResetEvent create() {
        return new PasswordResetEvent();
    }
}
