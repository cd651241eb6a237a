/*
 * Carries an immutable crop aspect ratio and its place in the ratio list between Android
 * components as a Parcelable. The parcel holds position, width and height, in that order.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A crop aspect ratio, width to height (for example 16 to 9), at its position in the ratio list
 * (position 1 is the free ratio).
 */
public class RatioEntity implements Parcelable {
    private final int position;
    private final float width;
    private final float height;

    /**
     * Width and height are stored as given, not reduced, so 16 by 9 and 32 by 18 are kept as
     * different values of the same shape.
     */
    public RatioEntity(int position, float width, float height) {
        this.position = position;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads int, float, float in the order writeToParcel writes them; both must change together.
     */
    protected RatioEntity(Parcel in) {
        position = in.readInt();
        width = in.readFloat();
        height = in.readFloat();
    }

    public static final Creator<RatioEntity> CREATOR = new Creator<RatioEntity>() {
        @Override
        public RatioEntity createFromParcel(Parcel in) {
            return new RatioEntity(in);
        }

        @Override
        public RatioEntity[] newArray(int size) {
            return new RatioEntity[size];
        }
    };

    public int getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeFloat(width);
        dest.writeFloat(height);
    }
}
