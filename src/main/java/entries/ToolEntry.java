package entries;

/**
 * One editor tool: its title resource, a one-letter tag, its icon resource and its colour.
 */
public class ToolEntry {

    private final int titleRes;
    private final String tag;
    private final int iconRes;
    private final int color;

    public ToolEntry(int titleRes, String tag, int iconRes, int color) {
        this.titleRes = titleRes;
        this.tag = tag;
        this.iconRes = iconRes;
        this.color = color;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getTag() {
        return tag;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getColor() {
        return color;
    }
}
