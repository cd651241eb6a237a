package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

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
     * One downloadable frame: its preview on the server, where it is downloaded from and where the
     * zip is saved and unpacked.
     */
    public static class Frame implements Parcelable {
        private String preview;
        private String downloadPath;
        private String savePath;
        private String unzipPath;

        public Frame() {
        }

        protected Frame(Parcel in) {
            preview = in.readString();
            downloadPath = in.readString();
            savePath = in.readString();
            unzipPath = in.readString();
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

        public String getPreview() {
            return preview;
        }

        public String getDownloadPath() {
            return downloadPath;
        }

        public String getSavePath() {
            return savePath;
        }

        public String getUnzipPath() {
            return unzipPath;
        }

        /**
         * Two items are the same when they are downloaded from the same path.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof Frame && downloadPath != null && downloadPath.equals(((Frame) o).downloadPath);
        }

        @Override
        public int hashCode() {
            return downloadPath == null ? 0 : downloadPath.hashCode();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(preview);
            dest.writeString(downloadPath);
            dest.writeString(savePath);
            dest.writeString(unzipPath);
        }
    }
}
