package event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * An item was rotated. It carries the item as it is now and its size before the rotation.
 */
public class ImageRotateEvent {
    private final ImageEntity entity;
    private final long oldSize;

    private ImageRotateEvent(ImageEntity entity, long oldSize) {
        this.entity = entity;
        this.oldSize = oldSize;
    }

    public static ImageRotateEvent create(ImageEntity entity, long oldSize) {
        return new ImageRotateEvent(entity, oldSize);
    }

    public ImageEntity getEntity() {
        return entity;
    }

    /** The item's size before the rotation. */
    public long getOldSize() {
        return oldSize;
    }

    /** The item's orientation after the rotation. */
    public int getRotation() {
        return entity == null ? 0 : entity.getOrientation();
    }
}
