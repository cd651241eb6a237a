package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's downloadable resources as the server lists them: groups of backgrounds and of
 * stickers.
 */
public class ResourceBean {
    private final List<GroupBean> backgrounds = new ArrayList<>();
    private final List<GroupBean> stickers = new ArrayList<>();

    public List<GroupBean> getBackgrounds() {
        return backgrounds;
    }

    public List<GroupBean> getStickers() {
        return stickers;
    }

    /**
     * Reads the two lists, each {"groups": [{"group_name", "group_bg_url", "dataList": [{"url"}]}]},
     * a group with its details page's fields where the server gives them ("totalSize",
     * "preview_bg_url", "preview_d_bg_url", "light", "previewRatio"); a missing or unreadable list
     * is empty.
     */
    public static ResourceBean parse(String backgroundsJson, String stickersJson) {
        ResourceBean bean = new ResourceBean();
        readGroups(backgroundsJson, bean.backgrounds);
        readGroups(stickersJson, bean.stickers);
        return bean;
    }

    private static void readGroups(String json, List<GroupBean> into) {
        if (json == null) {
            return;
        }
        try {
            JSONArray groups = new JSONObject(json).getJSONArray("groups");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject object = groups.getJSONObject(i);
                GroupBean group = new GroupBean();
                group.group_name = object.getString("group_name");
                group.group_bg_url = object.optString("group_bg_url", null);
                group.totalSize = object.optString("totalSize", "0");
                group.preview_bg_url = object.optString("preview_bg_url", group.group_bg_url);
                group.preview_d_bg_url = object.optString("preview_d_bg_url", null);
                group.light = object.optInt("light", 0);
                group.previewRatio = (float) object.optDouble("previewRatio", 0);
                JSONArray items = object.optJSONArray("dataList");
                for (int j = 0; items != null && j < items.length(); j++) {
                    group.dataList.add(new GroupBean.DataListBean(items.getJSONObject(j).getString("url")));
                }
                into.add(group);
            }
        } catch (JSONException e) {
            into.clear();
        }
    }

    /**
     * One group: its name, its cover image on the server and its items, and for its details page
     * the bytes of all its items, its covers there, whether its items are light (1: shown on a
     * light backdrop) and the width / height of their previews (0 for square).
     */
    public static class GroupBean implements Parcelable {
        private String group_name;
        private String group_bg_url;
        private String totalSize;
        private String preview_bg_url;
        private String preview_d_bg_url;
        private int light;
        private float previewRatio;
        private List<DataListBean> dataList = new ArrayList<>();

        public GroupBean() {
        }

        protected GroupBean(Parcel in) {
            group_name = in.readString();
            group_bg_url = in.readString();
            totalSize = in.readString();
            preview_bg_url = in.readString();
            preview_d_bg_url = in.readString();
            light = in.readInt();
            previewRatio = in.readFloat();
            List<String> urls = in.createStringArrayList();
            if (urls != null) {
                for (String url : urls) {
                    dataList.add(new DataListBean(url));
                }
            }
        }

        public static final Creator<GroupBean> CREATOR = new Creator<GroupBean>() {
            @Override
            public GroupBean createFromParcel(Parcel in) {
                return new GroupBean(in);
            }

            @Override
            public GroupBean[] newArray(int size) {
                return new GroupBean[size];
            }
        };

        public String getGroup_name() {
            return group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public String getGroup_bg_url() {
            return group_bg_url;
        }

        public List<DataListBean> getDataList() {
            return dataList;
        }

        /** The bytes of all the items, as the server sends it: text. */
        public String getTotalSize() {
            return totalSize;
        }

        public String getPreview_bg_url() {
            return preview_bg_url;
        }

        public String getPreview_d_bg_url() {
            return preview_d_bg_url;
        }

        public int getLight() {
            return light;
        }

        public float getPreviewRatio() {
            return previewRatio;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(group_name);
            dest.writeString(group_bg_url);
            dest.writeString(totalSize);
            dest.writeString(preview_bg_url);
            dest.writeString(preview_d_bg_url);
            dest.writeInt(light);
            dest.writeFloat(previewRatio);
            List<String> urls = new ArrayList<>();
            for (DataListBean item : dataList) {
                urls.add(item.getUrl());
            }
            dest.writeStringList(urls);
        }

        /**
         * One item of a group, by its path on the server.
         */
        public static class DataListBean {
            private final String url;

            public DataListBean(String url) {
                this.url = url;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
