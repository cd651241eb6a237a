package app.store;

import com.prisario.photoeditor.entity.ResourceBean;

import java.util.ArrayList;
import java.util.List;

import app.config.AppUpdater;
import app.config.ServerConfig;

/**
 * Whether a sticker group of the server's list is on the phone: all of its items downloaded into
 * its folder (ServerConfig.stickerDir + group name), where the group's batch download puts them.
 */
public abstract class DownloadChecker {

    public static boolean isLocal(ResourceBean.GroupBean group) {
        return AppUpdater.startBatchDownload(group.getGroup_name(), getGroupDir(group), getUrls(group)) == 3;
    }

    public static String getGroupDir(ResourceBean.GroupBean group) {
        return ServerConfig.stickerDir + group.getGroup_name();
    }

    /**
     * The server URL of each item of the group.
     */
    public static List<String> getUrls(ResourceBean.GroupBean group) {
        List<String> urls = new ArrayList<>();
        for (ResourceBean.GroupBean.DataListBean item : group.getDataList()) {
            urls.add(ServerConfig.serverUrl + item.getUrl());
        }
        return urls;
    }
}
