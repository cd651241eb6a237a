package event;

/**
 * Albums or album groups were created, renamed, filled or removed: album lists reload.
 */
public class AlbumChangeEvent {
}
