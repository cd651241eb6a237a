package event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * An item was taken out of a list; favorite tells whether it was a favourite.
 */
public class ImageChangeEvent {
    public final ImageEntity entity;
    public final boolean favorite;

    private ImageChangeEvent(ImageEntity entity, boolean favorite) {
        this.entity = entity;
        this.favorite = favorite;
    }

    public static ImageChangeEvent of(ImageEntity entity, boolean favorite) {
        return new ImageChangeEvent(entity, favorite);
    }
}
