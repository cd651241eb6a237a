package event;

/**
 * The private space must show its content page again (display mode changed, or the storage access it waited for was granted).
 */
public class PrivacyViewEvent {
}
