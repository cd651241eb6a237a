/*
 * Lets the user pick a sort type and order, then saves them on confirm. Mode 0 edits one private
 * sort type in AppPrefs with only the first two types shown. Any other mode edits the grid type
 * and order, either in AppPrefs or, when the group toggle is on, on the passed GroupEntity itself.
 * Clicks only change the sortType, sortDesc and sortReversed fields and redraw the icons; nothing
 * is stored until confirm, and cancel drops the choice. A stored change posts a
 * PrivacySortChangeEvent, and group writes and their event run on the background executor.
 */
package app.dialog;

import app.core.AppPrefs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.gallery.entity.GroupEntity;

import event.EventBus;
import event.PrivacySortChangeEvent;

import app.ids.ViewIds;
import app.ids.LayoutIds;

import app.base.BaseDialog;

import app.theme.ThemeManager;
import util.BackgroundExecutor;
import favorite.FavoriteManager;

/**
 * Declared abstract, so it is shown through a subclass.
 */
public abstract class SortDialog3 extends BaseDialog implements View.OnClickListener {
    /**
     * 0 selects the private sort type; any other value selects the grid sort settings.
     */
    private final int mode;
    /**
     * Null when built without a group; then the group toggle row is hidden.
     */
    private GroupEntity group;
    private ImageView sortOneIcon;
    private ImageView sortTwoIcon;
    private ImageView sortThreeIcon;
    private ImageView sortFourIcon;
    private ImageView sortFiveIcon;
    private ImageView sortSixIcon;
    private ImageView sortAscIcon;
    private ImageView sortDescIcon;
    private ImageView sortReverseIcon;

    /**
     * Values 1 to 6 match the six option rows; any other value marks none of them.
     */
    private int sortType;
    private boolean sortDesc;
    /**
     * True when the chosen type and order are stored on the group instead of in AppPrefs; it
     * starts true only when the group already has its own type.
     */
    private boolean sortReversed;

    public SortDialog3(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    public SortDialog3(Context context, GroupEntity group, int mode) {
        this(context, mode);
        this.group = group;
    }

    /**
     * All six type icons are cleared before one is marked, so at most one is selected; the order
     * icons mirror sortDesc and the group icon mirrors sortReversed.
     */
    private void updateSortIcons() {
        sortOneIcon.setSelected(false);
        sortTwoIcon.setSelected(false);
        sortThreeIcon.setSelected(false);
        sortFourIcon.setSelected(false);
        sortFiveIcon.setSelected(false);
        sortSixIcon.setSelected(false);
        sortAscIcon.setSelected(!sortDesc);
        sortDescIcon.setSelected(sortDesc);
        sortReverseIcon.setSelected(sortReversed);
        switch (sortType) {
            case 1:
                sortOneIcon.setSelected(true);
                break;
            case 2:
                sortTwoIcon.setSelected(true);
                break;
            case 3:
                sortThreeIcon.setSelected(true);
                break;
            case 4:
                sortFourIcon.setSelected(true);
                break;
            case 5:
                sortFiveIcon.setSelected(true);
                break;
            case 6:
                sortSixIcon.setSelected(true);
                break;
        }
    }

    @Override
    protected boolean isWideLayout() {
        return true;
    }

    @Override
    protected Drawable createBackground() {
        return ThemeManager.getInstance().getCurrentTheme().getBackgroundDrawable();
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.dialog_sort, null);
        // Mode 0 reads only the type; sortDesc stays false and the order rows are hidden, so a
        // direction is never shown or saved in this mode.
        if (mode == 0) {
            sortType = AppPrefs.getInstance().getPrivateSortType();
            contentView.findViewById(ViewIds.sort_option_3).setVisibility(View.GONE);
            contentView.findViewById(ViewIds.sort_option_4).setVisibility(View.GONE);
            contentView.findViewById(ViewIds.sort_option_5).setVisibility(View.GONE);
            contentView.findViewById(ViewIds.sort_option_6).setVisibility(View.GONE);
            contentView.findViewById(ViewIds.sort_order_title).setVisibility(View.GONE);
            contentView.findViewById(ViewIds.sort_ascending).setVisibility(View.GONE);
            contentView.findViewById(ViewIds.sort_descending).setVisibility(View.GONE);
            contentView.findViewById(ViewIds.group_sort_divider).setVisibility(View.GONE);
            contentView.findViewById(ViewIds.group_sort).setVisibility(View.GONE);
        } else {
            // Without a group the toggle row is hidden, so sortReversed cannot be turned on.
            if (group == null) {
                contentView.findViewById(ViewIds.group_sort_divider).setVisibility(View.GONE);
                contentView.findViewById(ViewIds.group_sort).setVisibility(View.GONE);
            }
            // A group type above 0 means the group has its own settings; 0 falls back to the
            // shared grid prefs.
            if (group != null && group.getImageSortType() > 0) {
                sortReversed = true;
                sortType = group.getImageSortType();
                sortDesc = group.isImageSortDesc();
            } else {
                sortType = AppPrefs.getInstance().getPrivateGridSortType();
                sortDesc = AppPrefs.getInstance().isPrivacyGridSortReverse();
            }
        }
        // Listeners are set on hidden rows too; a view that is GONE receives no taps.
        contentView.findViewById(ViewIds.sort_option_1).setOnClickListener(this);
        contentView.findViewById(ViewIds.sort_option_2).setOnClickListener(this);
        contentView.findViewById(ViewIds.sort_option_3).setOnClickListener(this);
        contentView.findViewById(ViewIds.sort_option_4).setOnClickListener(this);
        contentView.findViewById(ViewIds.sort_option_5).setOnClickListener(this);
        contentView.findViewById(ViewIds.sort_option_6).setOnClickListener(this);
        contentView.findViewById(ViewIds.sort_ascending).setOnClickListener(this);
        contentView.findViewById(ViewIds.sort_descending).setOnClickListener(this);
        contentView.findViewById(ViewIds.group_sort).setOnClickListener(this);
        contentView.findViewById(ViewIds.dialog_confirm).setOnClickListener(this);
        contentView.findViewById(ViewIds.dialog_cancel).setOnClickListener(this);
        // The icons must be found before updateSortIcons runs, since it touches each one.
        sortOneIcon = contentView.findViewById(ViewIds.sort_option_1_icon);
        sortTwoIcon = contentView.findViewById(ViewIds.sort_option_2_icon);
        sortThreeIcon = contentView.findViewById(ViewIds.sort_option_3_icon);
        sortFourIcon = contentView.findViewById(ViewIds.sort_option_4_icon);
        sortFiveIcon = contentView.findViewById(ViewIds.sort_option_5_icon);
        sortSixIcon = contentView.findViewById(ViewIds.sort_option_6_icon);
        sortAscIcon = contentView.findViewById(ViewIds.sort_ascending_icon);
        sortDescIcon = contentView.findViewById(ViewIds.sort_descending_icon);
        sortReverseIcon = contentView.findViewById(ViewIds.group_sort_icon);
        updateSortIcons();
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.sort_option_1) {
            sortType = 1;
            updateSortIcons();
        } else if (v.getId() == ViewIds.sort_option_2) {
            sortType = 2;
            updateSortIcons();
        } else if (v.getId() == ViewIds.sort_option_3) {
            sortType = 3;
            updateSortIcons();
        } else if (v.getId() == ViewIds.sort_option_4) {
            sortType = 4;
            updateSortIcons();
        } else if (v.getId() == ViewIds.sort_option_5) {
            sortType = 5;
            updateSortIcons();
        } else if (v.getId() == ViewIds.sort_option_6) {
            sortType = 6;
            updateSortIcons();
        } else if (v.getId() == ViewIds.sort_ascending) {
            sortDesc = false;
            updateSortIcons();
        } else if (v.getId() == ViewIds.sort_descending) {
            sortDesc = true;
            updateSortIcons();
        } else if (v.getId() == ViewIds.group_sort) {
            // Switches between group-owned and shared settings without changing the chosen type or
            // order.
            sortReversed = !sortReversed;
            updateSortIcons();
        } else if (v.getId() == ViewIds.dialog_confirm) {
            if (mode == 0) {
                // Only a changed type is saved and announced, so confirming an unchanged choice
                // posts nothing.
                if (AppPrefs.getInstance().getPrivateSortType() != sortType) {
                    AppPrefs.getInstance().setPrivateSortType(sortType);
                    EventBus.getInstance().post(PrivacySortChangeEvent.create());
                }
            } else if (sortReversed) {
                // the group keeps its own sort settings
                if (sortType != group.getImageSortType() || sortDesc != group.isImageSortDesc()) {
                    // Reached only when the type or order differs from the group's stored values;
                    // e.g. type 3 descending on a group already at 3 descending skips the write
                    // and the event.
                    group.setImageSortType(sortType);
                    group.setImageSortDesc(sortDesc);
                    // The group is saved and the event posted on the background executor, so
                    // listeners may get it after the dialog has closed.
                    BackgroundExecutor.getInstance().execute(() -> {
                        FavoriteManager.getInstance().update(group);
                        EventBus.getInstance().post(PrivacySortChangeEvent.create());
                    });
                }
            } else {
                boolean modified = false;
                boolean groupReset = false;
                // Setting the type to 0 drops the group's own settings, so the group falls back to
                // the shared grid settings. This path posts its own event from the background, and
                // then the one below is not posted again.
                if (group != null && group.getImageSortType() > 0) {
                    group.setImageSortType(0);
                    group.setImageSortDesc(false);
                    BackgroundExecutor.getInstance().execute(() -> {
                        FavoriteManager.getInstance().update(group);
                        EventBus.getInstance().post(PrivacySortChangeEvent.create());
                    });
                    groupReset = true;
                }

                // The pref can only be toggled, so it is flipped just when it differs from
                // sortDesc; e.g. stored true with sortDesc false flips it to false.
                if (AppPrefs.getInstance().isPrivacyGridSortReverse() != sortDesc) {
                    AppPrefs.getInstance().togglePrivacyGridSortReverse();
                    modified = true;
                }
                if (AppPrefs.getInstance().getPrivateGridSortType() != sortType) {
                    AppPrefs.getInstance().setPrivateGridSortType(sortType);
                    modified = true;
                }
                // Example: a group reset together with a new type saves the pref but yields only
                // one event, the one from the background task.
                if (modified && !groupReset) {
                    EventBus.getInstance().post(PrivacySortChangeEvent.create());
                }
            }
            // Confirm dismisses in each mode, whether or not anything changed.
            dismiss();
        } else if (v.getId() == ViewIds.dialog_cancel) {
            dismiss();
        }
    }
}
