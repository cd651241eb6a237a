/*
 * A search key pairs a fixed type and shown text, which together make up its identity, with an
 * optional value that the key matches against and that falls back to the text. It is passed
 * between components as a Parcel.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A search key: typed text (type 0), a month of date taken (1), a place (2), or a media kind: videos (3),
 * photos (4), GIFs (5).
 */
public class SearchKeyEntity implements Parcelable {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_MONTH = 1;
    public static final int TYPE_ADDRESS = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_PHOTO = 4;
    public static final int TYPE_GIF = 5;

    private final int type;
    private final String text;
    /**
     * The only mutable field, and outside equals and hashCode, so setting it never changes which
     * set or map slot a key lands in.
     */
    private String value;

    public SearchKeyEntity(int type, String text) {
        this.type = type;
        this.text = text;
    }

    /**
     * Reads type, text and value in the order writeToParcel writes them.
     */
    protected SearchKeyEntity(Parcel in) {
        type = in.readInt();
        text = in.readString();
        value = in.readString();
    }

    public static final Creator<SearchKeyEntity> CREATOR = new Creator<SearchKeyEntity>() {
        @Override
        public SearchKeyEntity createFromParcel(Parcel in) {
            return new SearchKeyEntity(in);
        }

        @Override
        public SearchKeyEntity[] newArray(int size) {
            return new SearchKeyEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(text);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    /** What the key matches: the month label or place name; the shown text when not set. */
    public String getValue() {
        return value != null ? value : text;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SearchKeyEntity)) return false;
        SearchKeyEntity other = (SearchKeyEntity) o;
        // Two keys with the same type and text are equal even when their values differ; a null
        // text equals only a null text.
        return type == other.type && (text == null ? other.text == null : text.equals(other.text));
    }

    @Override
    public int hashCode() {
        return type * 31 + (text == null ? 0 : text.hashCode());
    }
}
