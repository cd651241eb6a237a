package app.configfile;

import java.util.ArrayList;
import java.util.List;

import app.bridge.DefaultGalleryData;
import app.bridge.GalleryDataSource;
import app.config.TabDefinition;
import app.config.ToolCatalog;
import app.feature.ProManager;
import app.ids.StringIds;
import app.resources.DrawableIds;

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
     * Whether the user has the paid version: the host app's own answer.
     */
    public ProManager getUserInfo() {
        return ProManager.getInstance();
    }

    public Params getParams() {
        return new Params();
    }

    public ResourceConfig getResourceConfig() {
        return new ResourceConfig();
    }

    public Freestyle getFreestyle() {
        return new Freestyle();
    }

    /**
     * The photo editor's fixed settings.
     */
    public static class Params {

        /**
         * The background tool's pages: 1 the plain backgrounds (colours, gradients), 2 the image
         * backgrounds and their groups.
         */
        public List<TabDefinition> getBackgroundTabs() {
            List<TabDefinition> tabs = new ArrayList<>();
            tabs.add(new TabDefinition(1, 0, StringIds.background_tab_color));
            tabs.add(new TabDefinition(2, 0, StringIds.background_tab_image));
            return tabs;
        }
    }

    /**
     * The editor's background resources.
     */
    public class ResourceConfig {

        /**
         * Whether more background groups can come from the server: the background list has a
         * server copy.
         */
        public boolean isRemoteEnabled() {
            return configSource != null && configSource.getBgMakeConfig(false).isRemote();
        }

        /**
         * The built-in groups that follow the plain colours (type 0, 1 or 2), with icon and title.
         */
        public List<TabDefinition> getTabDefinitions() {
            List<TabDefinition> tabs = new ArrayList<>();
            tabs.add(new TabDefinition(2, DrawableIds.background_gradient_1, StringIds.background_gradient));
            return tabs;
        }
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

    /**
     * The freestyle screen's fixed settings.
     */
    public static class Freestyle {

        /**
         * The background tool's pages: 1 the plain colours (with white, black and the gradients),
         * 2 the image backgrounds and their groups.
         */
        public List<TabDefinition> getTabs() {
            List<TabDefinition> tabs = new ArrayList<>();
            tabs.add(new TabDefinition(1, 0, StringIds.background_tab_color));
            tabs.add(new TabDefinition(2, 0, StringIds.background_tab_image));
            return tabs;
        }
    }
}
