package event;

/**
 * Items left a private album: the open private album reloads.
 */
public class AlbumUpdateEvent {
}
