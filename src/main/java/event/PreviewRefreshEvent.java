package event;

/**
 * The preview pages must be redrawn.
 */
public class PreviewRefreshEvent {
}
