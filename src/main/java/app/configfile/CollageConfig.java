package app.configfile;

import java.util.ArrayList;
import java.util.List;

import app.config.TabDefinition;
import app.ids.StringIds;
import app.resources.DrawableIds;

/**
 * The collage screen's tools panel: its tabs in display order. The type is what the panel
 * builds for the tab: 0 background, 1 template, 2 spacing, 3 border.
 */
public class CollageConfig {

    public List<TabDefinition> getTabs() {
        List<TabDefinition> tabs = new ArrayList<>();
        tabs.add(new TabDefinition(0, DrawableIds.tab_ic_background, StringIds.tab_background));
        tabs.add(new TabDefinition(1, DrawableIds.tab_ic_template, StringIds.tab_template));
        tabs.add(new TabDefinition(2, DrawableIds.collage_icon_spacing_n, StringIds.collage_spacing));
        tabs.add(new TabDefinition(3, DrawableIds.collage_icon_border_n, StringIds.collage_border));
        return tabs;
    }
}
