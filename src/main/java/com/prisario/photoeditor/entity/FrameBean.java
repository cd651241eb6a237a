package com.prisario.photoeditor.entity;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.config.ServerConfig;

/**
 * The editor's frames as the server lists them, grouped by type.
 */
public class FrameBean {
    private final List<Type> types = new ArrayList<>();
    private final List<Frame> frames = new ArrayList<>();

    public List<Type> getTypes() {
        return types;
    }

    /** Every frame, type after type. */
    public List<Frame> getFrames() {
        return frames;
    }

    /**
     * Reads the frame list, {"types": [{"type", "dataList": [{"name", "preview", "url"}]}]}, with
     * the frames kept under ServerConfig.frameDir. Null when there is no list or it can't be read.
     */
    public static FrameBean parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            FrameBean bean = new FrameBean();
            JSONArray types = new JSONObject(json).getJSONArray("types");
            for (int i = 0; i < types.length(); i++) {
                Type type = new Type(types.getJSONObject(i).getString("type"));
                JSONArray items = types.getJSONObject(i).getJSONArray("dataList");
                for (int j = 0; j < items.length(); j++) {
                    Frame frame = new Frame();
                    frame.read(items.getJSONObject(j), type.type, ServerConfig.frameDir);
                    bean.frames.add(frame);
                }
                bean.types.add(type);
            }
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A frame category, named by its type key.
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
