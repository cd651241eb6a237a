package com.prisario.photoeditor.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The editor's download server's list of resource groups, as parsed from its reply. */
public class DownloadBean implements Serializable {

    /** One downloadable group: its name, size, covers and items. */
    public static class GroupBean implements Serializable {
        private String group_name;
        /** Bytes, as the server sends it: text. */
        private String totalSize;
        private String preview_bg_url;
        private String preview_d_bg_url;
        /** 1: the items are light and are shown on a dark background. */
        private int light;
        /** Width / height of the item previews; 0 for square. */
        private float previewRatio;
        private List<DataListBean> dataList = new ArrayList<>();

        public String getGroup_name() {
            return group_name;
        }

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

        public List<DataListBean> getDataList() {
            return dataList;
        }

        /** One item of a group, by its path on the server. */
        public static class DataListBean implements Serializable {
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
