package app.configfile;

/**
 * Where the editor finds each of its config files. The methods taking a flag give the test
 * server's copy when it is true.
 */
public interface ConfigSource {

    ConfigFile getCollageConfig();

    ConfigFile getColorsConfig();

    ConfigFile getLocalStickerConfig();

    ConfigFile getFreestyleConfig();

    ConfigFile getMosaicConfig();

    ConfigFile getFrameMakeConfig(boolean test);

    ConfigFile getBgMakeConfig(boolean test);

    ConfigFile getTemplateNewConfig(boolean test);

    ConfigFile getCutoutBgConfig();

    ConfigFile getMirrorConfig();

    ConfigFile getDecorateConfig(boolean test);

    ConfigFile getFontMakeConfig(boolean test);

    ConfigFile getDrawConfig();

    ConfigFile getFitBorderConfig();

    ConfigFile getStickerMakeConfig(boolean test);
}
