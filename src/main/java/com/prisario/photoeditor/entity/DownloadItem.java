package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.ServerConfig;

/**
 * One downloadable item of the editor (a frame or a template): its type, its preview on the
 * server, where it is downloaded from and where the zip is saved and unpacked.
 */
public abstract class DownloadItem implements Parcelable {
    private String type;
    private String preview;
    private String downloadPath;
    private String savePath;
    private String unzipPath;

    protected DownloadItem() {
    }

    protected DownloadItem(Parcel in) {
        type = in.readString();
        preview = in.readString();
        downloadPath = in.readString();
        savePath = in.readString();
        unzipPath = in.readString();
    }

    /**
     * Reads one entry of a config list, {"name", "preview", "url"}: the preview and the url are
     * paths on the server (an item without url is built in); the zip is saved as dir/name.zip and
     * unpacked into dir/name.
     */
    protected void read(JSONObject object, String type, String dir) throws JSONException {
        String name = object.getString("name");
        String url = object.optString("url", "");
        this.type = type;
        preview = object.optString("preview", "");
        downloadPath = url.isEmpty() ? null : ServerConfig.serverUrl + url;
        savePath = dir + name + ".zip";
        unzipPath = dir + name;
    }

    public String getType() {
        return type;
    }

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
     * Two items of the same kind are the same when they are unpacked into the same folder (built-in
     * items have no download path).
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && unzipPath != null && unzipPath.equals(((DownloadItem) o).unzipPath);
    }

    @Override
    public int hashCode() {
        return unzipPath == null ? 0 : unzipPath.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(preview);
        dest.writeString(downloadPath);
        dest.writeString(savePath);
        dest.writeString(unzipPath);
    }
}
