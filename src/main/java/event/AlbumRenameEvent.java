package event;

/**
 * The private albums changed (renamed, or one was created): the private album lists reload.
 */
public class AlbumRenameEvent {
}
