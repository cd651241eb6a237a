package event;

/**
 * What the albums show changed (hidden pictures setting, trash contents): album pages reload.
 */
public class AlbumDataChangeEvent {
    public static AlbumDataChangeEvent create() {
        return new AlbumDataChangeEvent();
    }
}
