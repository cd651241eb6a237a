package com.prisario.gallery.entity;

/** What a nested album (group) needs of its parent: the group id that its children point at. */
public interface GroupParent {

    int getGroupId();

    void setGroupId(int groupId);
}
