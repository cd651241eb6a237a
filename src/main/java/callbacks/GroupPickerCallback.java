package callbacks;

import com.prisario.gallery.entity.GroupEntity;

/**
 * The album picker's choices: an existing album, or a new one to be named.
 */
public interface GroupPickerCallback {
    void onSelected(GroupEntity group);

    void onCreateNew();
}
