package app.config;

import util.LogUtils;

import app.core.AppConfig;
import app.prefs.AppPreferences;

/** 配置下载路径 */
public abstract class ServerConfig {
    public static String editLibresUrl = "https://assets-origin.example/";
    public static String photoEditLibUrl = "https://packs-origin.example/";

    /**
     * Read at class load from the server-address setting (else chosen from LogUtils.DEBUG);
     * setServerUrl changes it with the setting.
     */
    public static String serverUrl = getServerUrl(LogUtils.DEBUG);

    public static String cdnUrl = "https://packs.example/";

    /**
     * The server-address setting (AppPreferences.getServerUrl) when it is set, which points the
     * editor at a server of this machine; otherwise the debug or the release server.
     */
    public static String getServerUrl(boolean debug) {
        String server = AppPreferences.getInstance().getServerUrl();
        if (server != null) {
            return server;
        }
        if (debug) {
            return "http://192.168.1.172:9090/files/photoeditor/";
        }else {
            return "https://assets.example/";
        }
    }

    /**
     * Points the editor at the asset server at url (ending in "/") and keeps it as the setting.
     */
    public static void setServerUrl(String url) {
        AppPreferences.getInstance().setServerUrl(url);
        serverUrl = getServerUrl(LogUtils.DEBUG);
    }

    public static String rootDir;
    public static String backgroundDir;
    public static String stickerDir;
    public static String fontDir;
    public static String groupDir;
    public static String borderDir;
    public static String drawDir;
    public static String frameDir;
    public static String templateDir;
    public static String imageDir;

    public static String[] lutUrls;

    static {
        // Must run in the static block so every subdirectory field is set before first use; a
        // later setRootDir rebuilds them all.
        setRootDir(AppConfig.getDirPath("Download"));
        // Built from cdnUrl at class load, so a later change to cdnUrl does not update these
        // entries.
        lutUrls = new String[]{
                cdnUrl + "filters/lut_adore",
                cdnUrl + "filters/lut_fairy_tale",
                cdnUrl + "filters/lut_vintage",
                cdnUrl + "filters/lut_washout",
                cdnUrl + "filters/lut_washout_color",
                cdnUrl + "filters/lut_bleach",
                cdnUrl + "filters/lut_blue_crush",
                cdnUrl + "filters/lut_instant",
                cdnUrl + "filters/lut_process",
                cdnUrl + "filters/lut_punch"};
    }

    /**
     * Subdirectories end in "/" so callers append file names directly, e.g. rootDir "/d" gives
     * stickerDir "/d/Sticker/"; rootDir itself has no trailing slash.
     */
    public static void setRootDir(String currentDir) {
        rootDir = currentDir;
        backgroundDir = rootDir + "/Background/";
        stickerDir = rootDir + "/Sticker/";
        fontDir = rootDir + "/Font/";
        groupDir = rootDir + "/Group/";
        borderDir = rootDir + "/Border/";
        drawDir = rootDir + "/Draw/";
        frameDir = rootDir + "/Frame/";
        templateDir = rootDir + "/Template/";
        imageDir = rootDir + "/Image/";
    }
}
