package event;

/**
 * The current item moved into or out of the private space: the preview drops it.
 */
public class PrivacyChangeEvent {
}
