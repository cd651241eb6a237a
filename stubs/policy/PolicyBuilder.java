// Stand-in for the maker's privacy-policy library (not served): what the policy page shows and in
// which colours.
package policy;

import android.graphics.drawable.Drawable;

/**
 * The settings of the privacy-policy page: the page's address (and the one for Chinese), the title
 * and the colours.
 */
public class PolicyBuilder {
    private String url;
    private String chineseUrl;
    private Drawable toolbarBackground;
    private int titleColor = 0xFF000000;
    private int themeColor = 0xFF2196F3;
    private int backgroundColor = 0xFFFFFFFF;
    private int textColor = 0xFF000000;
    private String title;

    public PolicyBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public PolicyBuilder setChineseUrl(String chineseUrl) {
        this.chineseUrl = chineseUrl;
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

    public PolicyBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getChineseUrl() {
        return chineseUrl;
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

    public String getTitle() {
        return title;
    }
}
