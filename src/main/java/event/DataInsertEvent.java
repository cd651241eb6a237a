package event;

import java.util.List;
import com.prisario.gallery.entity.ImageEntity;

/**
 * Items were added to the media store: previews of their album take them in.
 */
public class DataInsertEvent {
    private final List<ImageEntity> entities;

    public DataInsertEvent(List<ImageEntity> entities) {
        this.entities = entities;
    }

    public List<ImageEntity> getEntities() {
        return entities;
    }
}
