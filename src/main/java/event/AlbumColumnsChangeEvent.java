package event;

/**
 * The column count of the private album grid changed.
 */
public class AlbumColumnsChangeEvent {
}
