package com.prisario.photoeditor.entity;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's frames as the server lists them, grouped by type.
 */
public class FrameBean {
    private final List<Type> types = new ArrayList<>();

    public List<Type> getTypes() {
        return types;
    }

    /**
     * A frame category, named by its type key.
     */
    public static class Type {
        private String type;

        public String getType() {
            return type;
        }
    }

    /**
     * One downloadable frame.
     */
    public static class Frame extends DownloadItem {

        public Frame() {
        }

        protected Frame(Parcel in) {
            super(in);
        }

        public static final Creator<Frame> CREATOR = new Creator<Frame>() {
            @Override
            public Frame createFromParcel(Parcel in) {
                return new Frame(in);
            }

            @Override
            public Frame[] newArray(int size) {
                return new Frame[size];
            }
        };
    }
}
