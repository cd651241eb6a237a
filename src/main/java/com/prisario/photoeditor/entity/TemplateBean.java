package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's templates as the server lists them, grouped by type.
 */
public class TemplateBean {
    private final List<Type> types = new ArrayList<>();

    public List<Type> getTypes() {
        return types;
    }

    /**
     * A template category, named by its type key.
     */
    public static class Type {
        private String type;

        public String getType() {
            return type;
        }
    }

    /**
     * One downloadable template: its preview on the server, where it is downloaded from and where
     * the zip is saved and unpacked.
     */
    public static class Template implements Parcelable {
        private String preview;
        private String downloadPath;
        private String savePath;
        private String unzipPath;

        public Template() {
        }

        protected Template(Parcel in) {
            preview = in.readString();
            downloadPath = in.readString();
            savePath = in.readString();
            unzipPath = in.readString();
        }

        public static final Creator<Template> CREATOR = new Creator<Template>() {
            @Override
            public Template createFromParcel(Parcel in) {
                return new Template(in);
            }

            @Override
            public Template[] newArray(int size) {
                return new Template[size];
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
            return o instanceof Template && downloadPath != null && downloadPath.equals(((Template) o).downloadPath);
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
