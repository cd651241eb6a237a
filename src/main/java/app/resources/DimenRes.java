/*
 * Static aliases for dimension resource ids. Each field holds an id, to be resolved to a size
 * through the resources.
 */
package app.resources;

import com.prisario.gallery.R;

public abstract class DimenRes {
    /**
     * bottomBarHeight and bottom_bar_height both hold R.dimen.bottom_bar_height, so either name
     * gives the same id.
     */
    public static int bottomBarHeight = R.dimen.bottom_bar_height;
    public static int bottom_bar_height = R.dimen.bottom_bar_height;
    public static int dialogTitleTextSize = R.dimen.dialog_title_text_size;
    public static int grid_spacing = R.dimen.grid_spacing;
    public static int groupHeaderHeight = R.dimen.group_header_height;
    public static int headerHeight = R.dimen.header_height;
    public static int search_view_height = R.dimen.search_view_height;
    public static int section_header_height = R.dimen.section_header_height;
    public static int textSize = R.dimen.text_size;
}
