/*
 * Maps each collage config name to a ConfigFile, in two shapes. Most configs, such as collage,
 * colors, mosaic and draw, are a single relative path under config/. The six methods that take a
 * test flag (frame, bg, template_new, decorate, font and sticker) build a six-path ConfigFile. It
 * holds a data file and a version file, each as a relative path, a path under getBasePath and a
 * path under getLibPath. The flag moves the root-dir copies into a test/ subfolder and is passed
 * on to ServerConfig to pick the server URL.
 */
package app.collage;

import app.util.FileUtils;

import app.config.ServerConfig;

import app.configfile.ConfigFile;
import app.configfile.ConfigSource;

public class CollageConfigPaths implements ConfigSource {

    /**
     * Each call returns a new ConfigFile. The single-argument form carries only the relative path
     * and takes no test flag, so nothing about it changes between test and normal runs.
     */
    @Override
    public ConfigFile getCollageConfig() {
        return new ConfigFile("config/collage.json");
    }

    @Override
    public ConfigFile getColorsConfig()
    {
        return new ConfigFile("config/colors.xml");
    }

    @Override
    public ConfigFile getLocalStickerConfig()
    {
        return new ConfigFile("config/local_sticker.json");
    }
    @Override
    public ConfigFile getFreestyleConfig()
    {
        return new ConfigFile("config/freestyle.json");
    }


    @Override
    public ConfigFile getMosaicConfig()
    {
        return new ConfigFile("config/mosaic.xml");
    }
    /**
     * The six-path constructor takes its arguments in this order: relative data path, serverPath,
     * serverUpdatePath, relative version path, localVersionPath, localUpdateVersionPath. The
     * flagged methods below keep that order. Example with test true: serverPath is root +
     * "test/config/frame_make.json", and serverUpdatePath is the test server URL +
     * "collagemakerlib/config/frame_make.json".
     */
    @Override
    public ConfigFile getFrameMakeConfig(boolean test) {
        String serverPath = getBasePath(test) + "config/frame_make.json";
        String serverUpdatePath = getLibPath(test) + "config/frame_make.json";
        String localVersionPath = getBasePath(test) + "config/frame_version_make.json";
        String localUpdateVersionPath = getLibPath(test) + "config/frame_version_make.json";
        return new ConfigFile("config/frame_make.json", serverPath, serverUpdatePath, "config/frame_version_make.json", localVersionPath, localUpdateVersionPath);
    }
    @Override
    public ConfigFile getBgMakeConfig(boolean test) {
        String serverPath = getBasePath(test) + "config/bg_make.json";
        String serverUpdatePath = getLibPath(test) + "config/bg_make.json";
        String localVersionPath = getBasePath(test) + "config/bg_version_make.json";
        String localUpdateVersionPath = getLibPath(test) + "config/bg_version_make.json";
        return new ConfigFile("config/bg_make.json", serverPath, serverUpdatePath, "config/bg_version_make.json", localVersionPath, localUpdateVersionPath);
    }
    @Override
    public ConfigFile getTemplateNewConfig(boolean test) {
        String serverPath = getBasePath(test) + "config/template_new_make.json";
        String serverUpdatePath = getLibPath(test) + "config/template_new_make.json";
        String localVersionPath = getBasePath(test) + "config/template_new_version_make.json";
        String localUpdateVersionPath = getLibPath(test) + "config/template_new_version_make.json";
        return new ConfigFile("config/template_new_make.json", serverPath, serverUpdatePath, "config/template_new_version_make.json", localVersionPath, localUpdateVersionPath);
    }

    @Override
    public ConfigFile getCutoutBgConfig() {
        return new ConfigFile("config/cutout_bg.xml");
    }

    @Override
    public ConfigFile getMirrorConfig(){
        return new ConfigFile("config/mirror.xml");
    }
    /**
     * The version file here is decorate_version.json, without the _make suffix the other flagged
     * configs use. So a version name cannot be derived from its data name by one rule, and each
     * must be written out.
     */
    @Override
    public ConfigFile getDecorateConfig(boolean test) {
        String serverPath = getBasePath(test) + "config/decorate.json";
        String serverUpdatePath = getLibPath(test) + "config/decorate.json";
        String localVersionPath = getBasePath(test) + "config/decorate_version.json";
        String localUpdateVersionPath = getLibPath(test) + "config/decorate_version.json";
        return new ConfigFile("config/decorate.json", serverPath, serverUpdatePath, "config/decorate_version.json", localVersionPath, localUpdateVersionPath);
    }
    @Override
    public ConfigFile getFontMakeConfig(boolean test) {
        String serverPath = getBasePath(test) + "config/font_make.json";
        String serverUpdatePath = getLibPath(test) + "config/font_make.json";
        String localVersionPath = getBasePath(test) + "config/font_version_make.json";
        String localUpdateVersionPath = getLibPath(test) + "config/font_version_make.json";
        return new ConfigFile("config/font_make.json", serverPath, serverUpdatePath, "config/font_version_make.json", localVersionPath, localUpdateVersionPath);
    }
    @Override
    public ConfigFile getDrawConfig() {
        return new ConfigFile("config/draw.xml");
    }
    @Override
    public ConfigFile getFitBorderConfig() {
        return new ConfigFile("config/fit_border.xml");
    }
    @Override
    public ConfigFile getStickerMakeConfig(boolean test) {
        String serverPath = getBasePath(test) + "config/sticker_make.json";
        String serverUpdatePath = getLibPath(test) + "config/sticker_make.json";
        String localVersionPath = getBasePath(test) + "config/sticker_version_make.json";
        String localUpdateVersionPath = getLibPath(test) + "config/sticker_version_make.json";
        return new ConfigFile("config/sticker_make.json", serverPath, serverUpdatePath, "config/sticker_version_make.json", localVersionPath, localUpdateVersionPath);
    }
    /**
     * Appends collagemakerlib/ to the server URL that the test flag selects. Joining is plain
     * concatenation, so the URL is expected to end with a slash. The method is protected, so a
     * subclass can override it to move every lib path at once.
     */
    protected String getLibPath(boolean test) {
        return ServerConfig.getServerUrl(test)
                .concat("collagemakerlib/");
    }

    /**
     * With test true the root dir gains a test/ suffix, so test and normal copies of one config
     * sit side by side under the same root. Like getLibPath, this concatenates directly and
     * expects the root dir to end with a separator.
     */
    protected String getBasePath(boolean test) {
        if (test) {
            return FileUtils.getRootDir().concat("test/");
        }
        return FileUtils.getRootDir();
    }
}
