package event;

/**
 * The "hide privacy tab" setting changed: the main screen leaves the privacy tab if it is shown.
 */
public class PrivacyTabHiddenEvent {
}
