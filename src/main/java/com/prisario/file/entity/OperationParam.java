/*
 * Holds a selection flag, an enabled flag and a list position, and carries all three across a
 * Parcel so the object can travel in an Intent or Bundle; the MODE constants are plain int values
 * kept beside them.
 */
package com.prisario.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class OperationParam implements Parcelable {
    public static int MODE_NONE = 0;
    public static int MODE_COPY = 1;
    public static int MODE_MOVE = 2;
    public static int MODE_DELETE = 3;
    public static int MODE_RENAME = 4;
    public static int MODE_COMPRESS = 5;
    public static int MODE_EXTRACT = 6;
    public static int MODE_SHARE = 7;

    private boolean selected;
    private boolean enabled;
    /**
     * Defaults to -1 until setPosition is called; an object rebuilt from a Parcel keeps whatever
     * position was written.
     */
    private int position = -1;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public OperationParam() {

    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, two bytes where non-zero
     * means true, then the int; changing one order without the other shifts every field.
     */
    protected OperationParam(Parcel in) {
        selected = in.readByte() != 0;
        enabled = in.readByte() != 0;
        position = in.readInt();
    }

    public static final Creator<OperationParam> CREATOR = new Creator<OperationParam>() {
        @Override
        public OperationParam createFromParcel(Parcel in) {
            return new OperationParam(in);
        }

        @Override
        public OperationParam[] newArray(int size) {
            return new OperationParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as a single byte, 1 or 0, matching the != 0 reads in the Parcel
        // constructor.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(position);
    }
}
