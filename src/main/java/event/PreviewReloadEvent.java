package event;

/**
 * The preview pages must be reloaded.
 */
public class PreviewReloadEvent {
}
