package event;

/**
 * The album shown behind a preview became empty: the album screen closes.
 */
public class ExitAlbumEvent {
}
