package event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * The name, path or note of an item changed: the preview shows the new values.
 */
public class ImageInfoChangeEvent {
    private final ImageEntity entity;

    private ImageInfoChangeEvent(ImageEntity entity) {
        this.entity = entity;
    }

    public static ImageInfoChangeEvent create(ImageEntity entity) {
        return new ImageInfoChangeEvent(entity);
    }

    public ImageEntity getEntity() {
        return entity;
    }
}
