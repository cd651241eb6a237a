/*
 * Mirrors layout resource ids as static int fields. The names are kept as they stand, some in
 * snake case like the resource, others in camel case. None of the fields is final, so each read
 * goes to the field at run time, and none of them can serve as a switch case label.
 */
package res;

import com.prisario.gallery.R;

public abstract class Layouts {
    /**
     * The activity_ ids, one layout per screen, each field named exactly like its resource, for
     * example activity_lock.
     */
    public static int activity_group_move = R.layout.activity_group_move;
    public static int activity_lock = R.layout.activity_lock;
    public static int activity_move_to_album = R.layout.activity_move_to_album;
    public static int activity_photo_preview = R.layout.activity_photo_preview;
    public static int activity_photo_scan = R.layout.activity_photo_scan;
    public static int activity_search = R.layout.activity_search;
    public static int activity_similar_photo = R.layout.activity_similar_photo;
    public static int album_group_grid_item = R.layout.album_group_grid_item;
    public static int album_group_list_header = R.layout.album_group_list_header;
    /**
     * The dialog_ ids; further down, more dialog layouts go by camel-case names such as
     * securityModeDialog.
     */
    public static int dialog_action = R.layout.dialog_action;
    public static int dialog_choice_picker = R.layout.dialog_choice_picker;
    public static int dialog_confirm_selection = R.layout.dialog_confirm_selection;
    public static int dialog_count = R.layout.dialog_count;
    public static int dialog_group_info = R.layout.dialog_group_info;
    public static int dialog_loading = R.layout.dialog_loading;
    public static int dialog_order = R.layout.dialog_order;
    public static int dialog_permission = R.layout.dialog_permission;
    public static int dialog_slide_mode = R.layout.dialog_slide_mode;
    public static int dialog_sort = R.layout.dialog_sort;
    public static int dialog_view_mode = R.layout.dialog_view_mode;
    public static int edit_bar_layout = R.layout.edit_bar_layout;
    /**
     * Row layouts prefixed item_, for list and grid cells.
     */
    public static int item_choice_picker = R.layout.item_choice_picker;
    public static int item_create_album = R.layout.item_create_album;
    public static int item_search_key = R.layout.item_search_key;
    /**
     * Camel-case fields that differ from their resources only in case and underscores, so
     * layoutPickImage holds layout_pick_image.
     */
    public static int layoutPickImage = R.layout.layout_pick_image;
    public static int layoutPickPhoto = R.layout.layout_pick_photo;
    public static int layoutPrivacy = R.layout.layout_privacy;
    public static int layout_delete_confirm = R.layout.layout_delete_confirm;
    public static int search_toolbar_header = R.layout.search_toolbar_header;
    public static int securityModeDialog = R.layout.security_mode_dialog;
    public static int stickerGroupPanel = R.layout.sticker_group_panel;
    public static int stickerGroupTab = R.layout.sticker_group_tab;
    public static int subtitleDownloadDialog = R.layout.subtitle_download_dialog;
    public static int textEditPanel = R.layout.text_edit_panel;
    public static int themeChooserDialog = R.layout.theme_chooser_dialog;
}
