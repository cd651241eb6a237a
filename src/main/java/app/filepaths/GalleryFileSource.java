/*
 * Supplies the file locations of the editor's configuration sets, all named under galleryfolder/.
 * Configs that have only a name use the single-name ConfigFile. Configs that can be updated take
 * six strings built from two helper prefixes: getBaseUrl gives a local root directory and
 * getRootPath gives a server address. The test flag switches both prefixes. Subclasses can
 * override the two protected helpers to move every updatable config at once.
 */
package app.filepaths;

import app.config.ServerConfig;
import app.configfile.ConfigFile;
import app.configfile.ConfigSource;

import app.util.FileUtils;

public class GalleryFileSource implements ConfigSource {

	@Override
	public ConfigFile getCollageConfig() {
		return new ConfigFile("galleryfolder/collage.json");
	}

	@Override
	public ConfigFile getColorsConfig() {
		return new ConfigFile("galleryfolder/colors.xml");
	}

	@Override
	public ConfigFile getLocalStickerConfig() {
		return new ConfigFile("galleryfolder/local_sticker_new.json");
	}

	@Override
	public ConfigFile getFreestyleConfig() {
		return new ConfigFile("galleryfolder/freestyle.json");
	}

	@Override
	public ConfigFile getMosaicConfig() {
		return new ConfigFile("galleryfolder/mosaic.xml");
	}

	@Override
	public ConfigFile getFrameMakeConfig(boolean test) {
		// The arguments are, in order, the data file name, that name under the local root, and
		// that name under the server address, followed by the same three for its version file.
		// Every other updatable config follows this layout.
		return new ConfigFile("galleryfolder/frame_make.json",
				getBaseUrl(test)
						+ "galleryfolder/frame_make.json",
				getRootPath(test)
						+ "galleryfolder/frame_make.json",
				"galleryfolder/frame_version_make.json",
				getBaseUrl(test)
						+ "galleryfolder/frame_version_make.json",
				getRootPath(test)
						+ "galleryfolder/frame_version_make.json");
	}

	@Override
	public ConfigFile getBgMakeConfig(boolean test) {
		return new ConfigFile("galleryfolder/bg_make.json",
				getBaseUrl(test)
						+ "galleryfolder/bg_make.json",
				getRootPath(test)
						+ "galleryfolder/bg_make.json",
				"galleryfolder/bg_version_make.json",
				getBaseUrl(test)
						+ "galleryfolder/bg_version_make.json",
				getRootPath(test)
						+ "galleryfolder/bg_version_make.json");
	}

	@Override
	public ConfigFile getTemplateNewConfig(boolean test) {
		return new ConfigFile("galleryfolder/template_new_make.json",
				getBaseUrl(test)
						+ "galleryfolder/template_new_make.json",
				getRootPath(test)
						+ "galleryfolder/template_new_make.json",
				"galleryfolder/template_new_version_make.json",
				getBaseUrl(test)
						+ "galleryfolder/template_new_version_make.json",
				getRootPath(test)
						+ "galleryfolder/template_new_version_make.json");
	}

	@Override
	public ConfigFile getCutoutBgConfig() {
		return new ConfigFile("galleryfolder/cutout_bg.xml");
	}

	@Override
	public ConfigFile getMirrorConfig() {
		return new ConfigFile("galleryfolder/mirror.xml");
	}

	@Override
	public ConfigFile getDecorateConfig(boolean test) {
		return new ConfigFile("galleryfolder/decorate.json",
				getBaseUrl(test)
						+ "galleryfolder/decorate.json",
				getRootPath(test)
						+ "galleryfolder/decorate.json",
				"galleryfolder/decorate_version.json",
				getBaseUrl(test)
						+ "galleryfolder/decorate_version.json",
				getRootPath(test)
						+ "galleryfolder/decorate_version.json");
	}

	@Override
	public ConfigFile getFontMakeConfig(boolean test) {
		return new ConfigFile("galleryfolder/font_make.json",
				getBaseUrl(test)
						+ "galleryfolder/font_make.json",
				getRootPath(test)
						+ "galleryfolder/font_make.json",
				"galleryfolder/font_version_make.json",
				getBaseUrl(test)
						+ "galleryfolder/font_version_make.json",
				getRootPath(test)
						+ "galleryfolder/font_version_make.json");
	}

	@Override
	public ConfigFile getDrawConfig() {
		return new ConfigFile("galleryfolder/draw.xml");
	}

	@Override
	public ConfigFile getFitBorderConfig() {
		return new ConfigFile("galleryfolder/fit_border.xml");
	}

	@Override
	public ConfigFile getStickerMakeConfig(boolean test) {
		return new ConfigFile("galleryfolder/sticker_make.json",
				getBaseUrl(test)
						+ "galleryfolder/sticker_make.json",
				getRootPath(test)
						+ "galleryfolder/sticker_make.json",
				"galleryfolder/sticker_version_make.json",
				getBaseUrl(test)
						+ "galleryfolder/sticker_version_make.json",
				getRootPath(test)
						+ "galleryfolder/sticker_version_make.json");
	}

	/**
	 * Returns ServerConfig's server address for the test flag; this prefix builds the remote
	 * copies.
	 */
	protected String getRootPath(boolean test) {
		return ServerConfig.getServerUrl(test);
	}

	/**
	 * Returns the local root directory, or its test/ subfolder when test is set.
	 */
	protected String getBaseUrl(boolean test) {
		String baseUrl;
		if (test) {
			// concat adds no separator, so getRootDir must already end in one. With test true, the
			// frame data path becomes the root followed by test/galleryfolder/frame_make.json.
			baseUrl = FileUtils.getRootDir().concat("test/");
		} else {
			baseUrl = FileUtils.getRootDir();
		}
		return baseUrl;
	}

}
