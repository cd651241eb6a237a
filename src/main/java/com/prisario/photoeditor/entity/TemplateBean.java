package com.prisario.photoeditor.entity;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.config.ServerConfig;

/**
 * The editor's templates as the server lists them, grouped by type.
 */
public class TemplateBean {
    private final List<Type> types = new ArrayList<>();
    private final List<Template> templates = new ArrayList<>();

    public List<Type> getTypes() {
        return types;
    }

    /** Every template, type after type. */
    public List<Template> getTemplates() {
        return templates;
    }

    /**
     * Reads the template list, {"types": [{"type", "dataList": [{"name", "preview", "url"}]}]}, with
     * the templates kept under ServerConfig.templateDir. Null when there is no list or it can't be read.
     */
    public static TemplateBean parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            TemplateBean bean = new TemplateBean();
            JSONArray types = new JSONObject(json).getJSONArray("types");
            for (int i = 0; i < types.length(); i++) {
                Type type = new Type(types.getJSONObject(i).getString("type"));
                JSONArray items = types.getJSONObject(i).getJSONArray("dataList");
                for (int j = 0; j < items.length(); j++) {
                    Template template = new Template();
                    template.read(items.getJSONObject(j), type.type, ServerConfig.templateDir);
                    bean.templates.add(template);
                }
                bean.types.add(type);
            }
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A template category, named by its type key.
     */
    public static class Type {
        private final String type;

        public Type(String type) {
            this.type = type;
        }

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
