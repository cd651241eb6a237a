package event;

import java.util.List;
import com.prisario.gallery.entity.ImageEntity;

/**
 * The search found items that the open preview does not show yet: the preview takes them in.
 */
public class SearchInsertEvent {
    private final List<ImageEntity> entities;

    private SearchInsertEvent(List<ImageEntity> entities) {
        this.entities = entities;
    }

    public static SearchInsertEvent create(List<ImageEntity> entities) {
        return new SearchInsertEvent(entities);
    }

    public List<ImageEntity> getEntities() {
        return entities;
    }
}
