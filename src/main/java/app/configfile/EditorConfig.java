package app.configfile;

import app.bridge.DefaultGalleryData;
import app.bridge.GalleryDataSource;
import app.config.ToolCatalog;

import tools.ToolProvider;
import tools.ToolSource;

/**
 * What the host app hands to the photo editor through PhotoEditorLauncher.initialize: the config
 * file source, the tool lists, the gallery data and the ad setup. Built with chained setters.
 * A config made with no setter calls reads the gallery through DefaultGalleryData.
 */
public class EditorConfig {

    private Runnable adInitializer;
    private ConfigSource configSource;
    private ToolCatalog itemListProvider;
    private ToolProvider itemProvider;
    private ToolSource toolSource;
    private GalleryDataSource galleryData = new DefaultGalleryData();

    public EditorConfig setAdInitializer(Runnable adInitializer) {
        this.adInitializer = adInitializer;
        return this;
    }

    public EditorConfig setFileSource(ConfigSource configSource) {
        this.configSource = configSource;
        return this;
    }

    public EditorConfig setItemListProvider(ToolCatalog itemListProvider) {
        this.itemListProvider = itemListProvider;
        return this;
    }

    public EditorConfig setItemProvider(ToolProvider itemProvider) {
        this.itemProvider = itemProvider;
        return this;
    }

    public EditorConfig setToolSource(ToolSource toolSource) {
        this.toolSource = toolSource;
        return this;
    }

    public EditorConfig setDataSource(GalleryDataSource galleryData) {
        this.galleryData = galleryData;
        return this;
    }

    /**
     * Runs the host's ad setup, if one was given. The editor screens call it when they open.
     */
    public void initAds() {
        if (adInitializer != null) {
            adInitializer.run();
        }
    }

    public ConfigSource getConfigSource() {
        return configSource;
    }

    public ToolCatalog getItemListProvider() {
        return itemListProvider;
    }

    public ToolProvider getItemProvider() {
        return itemProvider;
    }

    public ToolSource getToolSource() {
        return toolSource;
    }

    public GalleryDataSource getGalleryData() {
        return galleryData;
    }

    /**
     * The collage screen's tools panel tabs (a new list on each call).
     */
    public CollageConfig getCollageConfig() {
        return new CollageConfig();
    }

    /**
     * The collage screen's glitch filters (new filters, with their default intensity, on each call).
     */
    public GlitchConfig getGlitchConfig() {
        return new GlitchConfig();
    }
}
