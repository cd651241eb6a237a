// Stand-in for the maker's app-wall (gift/promo) library (not served); it has no gifts to show.
package com.prisario.appwall.model.switcher;

/**
 * How an app-wall entry looks while it has no gift: its layout and the default icon, name and
 * title.
 */
public class AnimParams {

    private final int layoutId;
    private final int defaultIcon;
    private final String defaultName;
    private final String defaultTitle;

    public AnimParams(int layoutId, int defaultIcon, String defaultName, String defaultTitle) {
        this.layoutId = layoutId;
        this.defaultIcon = defaultIcon;
        this.defaultName = defaultName;
        this.defaultTitle = defaultTitle;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getDefaultIcon() {
        return defaultIcon;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }
}
