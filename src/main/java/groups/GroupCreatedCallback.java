package groups;

import com.prisario.gallery.entity.GroupEntity;

/**
 * Told the group that a create-group dialog made.
 */
public interface GroupCreatedCallback {
    void onCreated(GroupEntity group);
}
