package email;

/**
 * The recovery email was set and confirmed: the password and security screens that wait for it
 * close or refresh.
 */
public class EmailSetEvent {
}
