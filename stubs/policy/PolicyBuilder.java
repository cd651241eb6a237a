// Stands in for the maker's privacy-policy library (com.prisario.privacy, not served): the settings
// of the policy page a screen opens.
package policy;

import android.graphics.drawable.Drawable;

/**
 * The policy page to open: its address (and the one for Chinese), its title and colours.
 */
public class PolicyBuilder {
    private String url;
    private String chineseUrl;
    private String title;
    private Drawable toolbarBackground;
    private int titleColor;
    private int themeColor;
    private int backgroundColor;
    private int textColor;

    public PolicyBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public PolicyBuilder setChineseUrl(String chineseUrl) {
        this.chineseUrl = chineseUrl;
        return this;
    }

    public PolicyBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public PolicyBuilder setToolbarBackground(Drawable toolbarBackground) {
        this.toolbarBackground = toolbarBackground;
        return this;
    }

    public PolicyBuilder setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public PolicyBuilder setThemeColor(int themeColor) {
        this.themeColor = themeColor;
        return this;
    }

    public PolicyBuilder setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public PolicyBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getChineseUrl() {
        return chineseUrl;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getToolbarBackground() {
        return toolbarBackground;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
