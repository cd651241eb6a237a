package app.config;

/**
 * One tab or menu entry of the editor: the id that callers receive (its type), an icon resource
 * (0 for none) and a title resource.
 */
public class TabDefinition {

    private final int type;
    private final int iconRes;
    private final int titleRes;

    public TabDefinition(int type, int iconRes, int titleRes) {
        this.type = type;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public int getType() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
