package event;

import java.util.List;
import com.prisario.gallery.entity.ImageEntity;

/**
 * Items were deleted from the media store: previews drop them.
 */
public class DataDeleteEvent {
    private final List<ImageEntity> entities;

    public DataDeleteEvent(List<ImageEntity> entities) {
        this.entities = entities;
    }

    public List<ImageEntity> getEntities() {
        return entities;
    }
}
