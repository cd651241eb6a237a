package event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * The editor saved an item, as a new file or in place of the old one (replace).
 */
public class EditInsertEvent {
    private final ImageEntity entity;
    private final boolean replace;

    public EditInsertEvent(ImageEntity entity, boolean replace) {
        this.entity = entity;
        this.replace = replace;
    }

    public ImageEntity getEntity() {
        return entity;
    }

    public boolean isReplace() {
        return replace;
    }
}
