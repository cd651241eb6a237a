package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One level of the album-group navigation: the group shown, its depth and index in the stack, and
 * the scroll position saved when the user went deeper, restored once on the way back.
 */
public class GroupDirectory implements Parcelable {

    private GroupEntity group;
    private int depth;
    private int index;
    private int scrollPosition;
    private int scrollOffset;
    private boolean restorePending;

    public GroupDirectory(GroupEntity group) {
        this.group = group;
    }

    protected GroupDirectory(Parcel in) {
        group = in.readParcelable(GroupEntity.class.getClassLoader());
        depth = in.readInt();
        index = in.readInt();
        scrollPosition = in.readInt();
        scrollOffset = in.readInt();
        restorePending = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(group, flags);
        dest.writeInt(depth);
        dest.writeInt(index);
        dest.writeInt(scrollPosition);
        dest.writeInt(scrollOffset);
        dest.writeByte((byte) (restorePending ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupDirectory> CREATOR = new Creator<GroupDirectory>() {
        @Override
        public GroupDirectory createFromParcel(Parcel in) {
            return new GroupDirectory(in);
        }

        @Override
        public GroupDirectory[] newArray(int size) {
            return new GroupDirectory[size];
        }
    };

    public GroupEntity getGroup() {
        return group;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    /** Saving a position marks it to be restored on the next load of this level. */
    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
        this.restorePending = true;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public boolean isRestorePending() {
        return restorePending;
    }

    public void clearRestorePending() {
        restorePending = false;
    }
}
