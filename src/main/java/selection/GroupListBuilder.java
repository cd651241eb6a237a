package selection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.entity.ResourceBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.config.BaseDirPathResolver;
import app.config.ServerConfig;

import app.util.AppInstallChecker;
import util.AppContext;

public abstract class GroupListBuilder {

    /**
     * Whether a picture can go into a collage: a still image whose file is still there.
     */
    public static boolean canSelectImage(Context context, ImageEntity image) {
        return image != null && image.isImage() && !TextUtils.isEmpty(image.getPath()) && new File(image.getPath()).exists();
    }

    /**
     * Opens another app, or its store page when it is not installed.
     */
    public static void openApp(Activity activity, String packageName) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null || !AppInstallChecker.tryOpen(activity, launch)) {
            AppInstallChecker.openStoreLink(activity, AppInstallChecker.getStoreLink(packageName));
        }
    }

    /**
     * Whether the background eraser app that the custom sticker tool hands photos to is installed.
     */
    public static boolean isAppInstalled() {
        return AppInstallChecker.isInstalled(AppContext.getInstance().getContext(), "photo.editor.background.eraser");
    }

    /**
     * Where the items of a downloaded group lie, from the item at start on: each item's file in
     * the group's folder, as the group's download saves it.
     */
    public static List<String> build(List<ResourceBean.GroupBean.DataListBean> dataList, String groupName, int start) {
        BaseDirPathResolver resolver = new BaseDirPathResolver(ServerConfig.backgroundDir + groupName);
        List<String> paths = new ArrayList<>();
        for (int i = start; i < dataList.size(); i++) {
            paths.add(resolver.resolve(ServerConfig.serverUrl + dataList.get(i).getUrl()));
        }
        return paths;
    }
}
