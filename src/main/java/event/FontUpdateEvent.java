package event;

/**
 * The editor's font list was updated: font lists reload.
 */
public class FontUpdateEvent {
}
