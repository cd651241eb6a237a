package event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * A change made to media items. type: 0 reload, 1 favourite, 2 rename, 3 rotate, 4 move,
 * 5 copy, 6 moved to the private space or the trash, 7 relocate, 8 delete, 10 export. The entity,
 * when given, is the item the change produced.
 */
public class ActionEvent {
    public final int type;
    private ImageEntity entity;

    private ActionEvent(int type) {
        this.type = type;
    }

    public static ActionEvent create(int type) {
        return new ActionEvent(type);
    }

    public ImageEntity getEntity() {
        return entity;
    }
}
