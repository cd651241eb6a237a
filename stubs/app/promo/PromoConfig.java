// Stand-in for the maker's promo SDK (not served).
package app.promo;

/**
 * The promo SDK's settings: on or off, the icon of its entry and whether it opens by itself.
 */
public class PromoConfig {

    private boolean enabled;
    private int icon;
    private boolean autoShow;

    public PromoConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public PromoConfig setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public PromoConfig setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isAutoShow() {
        return autoShow;
    }
}
