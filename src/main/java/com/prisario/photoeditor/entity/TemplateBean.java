package com.prisario.photoeditor.entity;

import android.os.Parcel;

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
     * One downloadable template.
     */
    public static class Template extends DownloadItem {

        public Template() {
        }

        protected Template(Parcel in) {
            super(in);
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
    }
}
