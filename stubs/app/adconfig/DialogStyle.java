// Stand-in for the maker's ad SDK (not served): shows no ad and hands control straight back.
package app.adconfig;

/**
 * The theme of the SDK's own dialogs.
 */
public class DialogStyle {

    private int theme;

    public DialogStyle setTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public int getTheme() {
        return theme;
    }
}
