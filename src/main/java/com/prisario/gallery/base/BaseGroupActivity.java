package com.prisario.gallery.base;

import app.gallery.group.AbstractGroupView;

import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;

import java.util.ArrayList;

/**
 * Preview-capable base that holds, for subclasses, the grouped list, the group view callback, the
 * directory and the open group with its position; only the current group has accessors.
 */
public abstract class BaseGroupActivity extends BasePreviewActivity {
    protected ArrayList groupList = new ArrayList();

    protected AbstractGroupView groupCallback;

    protected GroupDirectory groupDirectory;

    protected GroupEntity currentGroup;

    protected int groupPosition;

    public GroupEntity getCurrentGroup() {
        return currentGroup;
    }

    public void setCurrentGroup(GroupEntity album) {
        currentGroup = album;
    }
}
