/*
 * Static entry points that hand download requests to CacheCleaner and decide where each downloaded
 * URL is stored. Every enqueue method returns early when ConnectionChecker reports offline, then
 * builds a single or batch request whose PathResolver gives the local path. Local names come from
 * hashUrl, which swaps the current asset-server or CDN prefix for a fixed origin prefix before
 * hashing, so one file has one name whichever prefix reached it. The default resolver is created
 * lazily and shared, and version queries and cancellation use the same resolvers and tags.
 * showUpdateDialog is separate: it asks the user to open the store page.
 */
package app.config;

import android.app.Activity;
import android.content.DialogInterface;

import app.util.AppInstallChecker;
import util.BackgroundExecutor;
import app.dialog.UpdatePrefs;
import app.download.AndroidVersionHelper;
import app.download.CacheCleaner;
import app.download.BatchDownloadRequest;
import app.download.PathResolver;
import app.download.SingleDownloadRequest;

import java.util.List;

import app.util.ConnectionChecker;
import app.dialog.DialogUtils;
import app.dialogkit.CommonDialog;

import downloader.DownloadListener;

import res.Strings;

/**
 * 应用下载工具类
 * <p>
 * 封装下载功能，提供下载状态查询、下载管理和路径解析接口。
 * </p>
 */
public abstract class AppUpdater {

    /** 路径解析器实例 */
    private static PathResolver resolver;

    /**
     * Passes a ConstantPathResolver, so storePath is the location used for url regardless of its
     * hash; the returned int comes straight from CacheCleaner.getVersion.
     */
    public static int startDownload(String url, String storePath) {
        int version = CacheCleaner.getVersion(url, new app.config.ConstantPathResolver(storePath));
        return version;
    }
    /**
     * 获取路径解析器
     * <p>
     * 如果解析器为空，创建默认的目录解析器。
     * </p>
     *
     * @return 路径解析器
     */
    public static PathResolver getResolver() {
        // Created on first use; DefaultDirPathResolver has no fields, so any instance resolves the
        // same way against ServerConfig.rootDir.
        if (resolver == null)
            resolver = new app.config.DefaultDirPathResolver();
        return resolver;
    }

    /**
     * 解析 URL 到本地路径
     *
     * @param url 服务器 URL
     * @return 本地文件路径
     */
    public static String  resolveUrl(String url) {
        // resolver is only ever assigned the default resolver, so the result is
        // ServerConfig.rootDir, then "/", then hashUrl(url).
        String localPath = getResolver().resolve(url);
        return localPath;
    }

    /**
     * 计算 URL 的哈希值
     * <p>
     * 自动处理不同环境下的 URL 前缀替换。
     * </p>
     *
     * @param url 原始 URL
     * @return URL 的哈希码
     */
    public static int hashUrl(String url) {
        // The server prefix is read on each call and swapped for the fixed editLibresUrl before
        // hashing, so a file keeps one local name whichever server is configured; serverUrl +
        // "a.png" and editLibresUrl + "a.png" hash alike.
        String currentServerUrl = app.config.ServerConfig.serverUrl;

        // 替换编辑库前缀
        if (url.contains(currentServerUrl)) {
            // String.replace swaps every occurrence, not just the leading one; this check runs
            // first, so a URL holding both prefixes gets only this swap.
            url = url.replace(currentServerUrl, app.config.ServerConfig.editLibresUrl);
            return url.hashCode();
        }

        // 替换 CDN 前缀
        if (url.contains(app.config.ServerConfig.cdnUrl)) {
            // A CDN entry such as cdnUrl + "filters/lut_adore" is hashed as photoEditLibUrl +
            // "filters/lut_adore", sharing its local name with the origin copy.
            url = url.replace(app.config.ServerConfig.cdnUrl, app.config.ServerConfig.photoEditLibUrl);
            return url.hashCode();
        }

        // 直接计算哈希
        return url.hashCode();
    }

    /**
     * Batch form of startDownload: each listed URL resolves to path + "/" + its hashUrl value
     * through BaseDirPathResolver.
     */
    public static int startBatchDownload(String serverUrl, String path, List source_urls) {
        int version = CacheCleaner.getBatchVersion(serverUrl, source_urls, new app.config.BaseDirPathResolver(path));
        return version;
    }

    /**
     * Same query as startDownload, but the location comes from the shared default resolver under
     * ServerConfig.rootDir.
     */
    public static int startDefaultDownload(String serverUrl) {
        int version = CacheCleaner.getVersion(serverUrl, getResolver());
        return version;
    }

    /**
     * 提交单个下载任务
     * <p>
     * 使用默认的路径解析器确定存储位置。
     * </p>
     *
     * @param serverUrl 下载地址
     * @param listener 下载监听器
     */
    public static void checkForUpdate(String serverUrl, DownloadListener listener) {
        // When offline the call is dropped silently: nothing is queued and the listener receives
        // no callback.
        if (ConnectionChecker.isOffline()) {
            return;
        }

        // 存储最新下载 URL 到单例
        app.config.SingleStringHolder.getInstance().setLast(serverUrl);

        // The tag is serverUrl, which is the key cancelDownload needs to stop this request;
        // storage comes from the shared default resolver.
        CacheCleaner.enqueue(
                new SingleDownloadRequest()
                        .setTag(serverUrl)
                        .setResolver(getResolver())
                        .setListener(listener)
                        .setRequestUrl(999, "https://update.example/photoeditor/app_update.xml")
                        .setExecutor(BackgroundExecutor.getInstance())
        );
    }

    /**
     * 提交单个下载任务到指定文件
     *
     * @param serverUrl 下载地址
     * @param filePath 存储文件路径
     * @param flag 是否可续传
     * @param listener 下载监听器
     */
    public static void checkForUpdateFile(String serverUrl, String filePath, boolean flag, DownloadListener listener) {
        if (ConnectionChecker.isOffline()) {
            return;
        }

        // 存储最新下载 URL 到单例
        app.config.SingleStringHolder.getInstance().setLast(serverUrl);

        // ConstantPathResolver writes to exactly filePath, and flag becomes the resumable setting;
        // callers such as StickerGroupPanel pass a null listener here.
        CacheCleaner.enqueue(
                new SingleDownloadRequest()
                        .setTag(serverUrl)
                        .setResumable(flag)
                        .setResolver(new app.config.ConstantPathResolver(filePath))
                        .setListener(listener)
                        .setRequestUrl(999, "https://update.example/photoeditor/app_update.xml")
                        .setExecutor(BackgroundExecutor.getInstance())
        );
    }

    /**
     * 批量下载 URL 列表
     *
     * @param requestUrl 请求 URL
     * @param urls 要下载的 URL 列表
     * @param totalSize 全部文件的字节数，未知时为 0
     * @param filePath 存储目录路径
     * @param listener 下载监听器
     */
    public static void downloadUpdateList(
            String requestUrl,
            List urls,
            long totalSize,
            String filePath,
            DownloadListener listener) {
        // Unlike the single-file methods, this one does not record requestUrl in
        // SingleStringHolder.
        if (ConnectionChecker.isOffline()) {
            return;
        }

        // requestUrl serves only as the batch tag; every URL in urls is stored as filePath + "/" +
        // its hashUrl value.
        CacheCleaner.enqueue(
                new BatchDownloadRequest()
                        .setTag(requestUrl)
                        .setUrls(urls)
                        .setTotalSize(totalSize)
                        .setResolver(new app.config.BaseDirPathResolver(filePath))
                        .setListener(listener)
                        .setRequestUrl(999, "https://update.example/photoeditor/app_update.xml")
                        .setExecutor(BackgroundExecutor.getInstance())
        );
    }

    /**
     * 取消下载
     *
     * @param tag 下载标签
     * @param listener 下载监听器
     */
    public static void cancelDownload(String tag, DownloadListener listener) {
        // tag must equal the serverUrl or requestUrl that was used when the request was enqueued.
        CacheCleaner.cancel(tag, listener);
    }

    /**
     * 显示更新确认对话框
     * <p>
     * 提示用户更新应用，点击确认后跳转到应用商店。
     * </p>
     *
     * @param activity 上下文
     */
    public static void showUpdateDialog(Activity activity) {
        // All texts come from resources, and no listener is set for the cancel button here.
        CommonDialog.Params builder = DialogUtils.createBaseBuilder(activity);
        builder.title = activity.getString(AndroidVersionHelper.titleRes);
        builder.message = activity.getString(AndroidVersionHelper.messageRes);
        builder.positiveText = activity.getString(AndroidVersionHelper.positiveRes);
        builder.negativeText = activity.getString(Strings.cancel);
        // The anonymous listener captures activity from the method parameters and builds the store
        // link from that activity's own package name.
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 标记用户已点击更新
                UpdatePrefs.markUpdateClicked();

                // 跳转到应用商店
                AppInstallChecker.openStoreLink(
                        activity,
                        AppInstallChecker.getStoreLink(activity.getPackageName())
                );
            }
        };
        CommonDialog.show(activity, builder);
    }
}
