package event;

/**
 * Media access was granted: pages hide their permission prompt.
 */
public class PermissionAccessEvent {
}
