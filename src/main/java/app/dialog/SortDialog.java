/*
 * Edits a sort type and an ascending or descending order for one of three targets chosen by
 * sortMode. Mode 0 uses the all-albums preferences, mode 2 uses the grid image preferences or a
 * single GroupEntity's own setting, and any other value uses the album preferences. The
 * constructors load the starting type and order, onClick changes them in memory and calls
 * updateSelection to redraw the check icons, and only the confirm button writes anything back. A
 * write happens when the type or order differs from the stored one, or when the type is 6. Each
 * write is followed by an EventBus event.
 */
package app.dialog;

import app.base.BaseDialog;
import app.core.AppPrefs;
import database.MediaDatabase;
import event.ActionEvent;
import event.EventBus;
import event.SettingEvent;
import res.Ids;
import res.Layouts;
import res.Strings;
import util.BackgroundExecutor;
import app.theme.ThemeManager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.entity.GroupEntity;

public class SortDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Fixed at construction. It selects which stored settings are read, which rows are shown and
     * which branch of confirm runs.
     */
    private final int sortMode;
    private int sortType;
    private boolean sortDescending;
    private GroupEntity group;
    /**
     * True when the group keeps its own sort instead of the shared grid setting. It starts true
     * only when the group already has a positive image sort type.
     */
    private boolean groupSortEnabled;
    private ImageView sortNoneIcon;
    private ImageView sortTypeFourIcon;
    private ImageView sortTypeOtherIcon;
    private ImageView sortTypeFiveIcon;
    private ImageView sortTypeTwoIcon;
    private ImageView sortTypeSevenIcon;
    private ImageView sortTypeThreeIcon;
    private ImageView sortTypeSixIcon;
    private ImageView ascendingIcon;
    private ImageView descendingIcon;
    private ImageView groupToggleIcon;
    private View firstActionView;
    private View secondActionView;

    /**
     * When this constructor is given mode 2, there is no group, so the group toggle stays hidden
     * and only the grid preferences are edited.
     */
    public SortDialog(Context context, int sortMode) {
        super(context);
        this.sortMode = sortMode;
        if (sortMode == 2) {
            sortType = AppPrefs.getInstance().getGridImageSortType();
            sortDescending = AppPrefs.getInstance().isGridImageSortDesc();
        } else if (sortMode == 0) {
            sortType = AppPrefs.getInstance().getAllAlbumSortType();
            sortDescending = AppPrefs.getInstance().isAllAlbumSortDesc();
        } else {
            sortType = AppPrefs.getInstance().getAlbumSortType();
            sortDescending = AppPrefs.getInstance().isAlbumSortDesc();
        }
    }

    public SortDialog(Context context, GroupEntity group) {
        super(context);
        this.sortMode = 2;
        this.group = group;
        // A group image sort type of 0 or less means the group has no setting of its own. The
        // dialog then starts from the grid preferences with the group toggle off.
        if (group.getImageSortType() > 0) {
            groupSortEnabled = true;
            sortType = group.getImageSortType();
            sortDescending = group.isImageSortDesc();
        } else {
            sortType = AppPrefs.getInstance().getGridImageSortType();
            sortDescending = AppPrefs.getInstance().isGridImageSortDesc();
        }
    }

    private void updateSelection() {
        sortNoneIcon.setSelected(false);
        sortTypeFourIcon.setSelected(false);
        sortTypeOtherIcon.setSelected(false);
        sortTypeFiveIcon.setSelected(false);
        sortTypeTwoIcon.setSelected(false);
        sortTypeSevenIcon.setSelected(false);
        sortTypeThreeIcon.setSelected(false);
        sortTypeSixIcon.setSelected(false);
        ascendingIcon.setSelected(!sortDescending);
        descendingIcon.setSelected(sortDescending);
        groupToggleIcon.setSelected(groupSortEnabled);
        // Type 1 and every value not listed here share the icon bound to Ids.sort_type_1_check, so
        // an unknown stored type such as 9 shows as type 1.
        switch (sortType) {
            case 0:
                sortNoneIcon.setSelected(true);
                break;
            case 2:
                sortTypeTwoIcon.setSelected(true);
                break;
            case 3:
                sortTypeThreeIcon.setSelected(true);
                break;
            case 4:
                sortTypeFourIcon.setSelected(true);
                break;
            case 5:
                sortTypeFiveIcon.setSelected(true);
                break;
            case 6:
                sortTypeSixIcon.setSelected(true);
                break;
            case 7:
                sortTypeSevenIcon.setSelected(true);
                break;
            default:
                sortTypeOtherIcon.setSelected(true);
                break;
        }
        // Types 0 and 4 take no direction, so for them both order rows are disabled and dimmed to
        // 30% opacity. sortDescending keeps its last value and is still saved on confirm.
        boolean hasSortType = sortType != 0 && sortType != 4;
        firstActionView.setEnabled(hasSortType);
        firstActionView.setAlpha(hasSortType ? 1.0f : 0.3f);
        secondActionView.setEnabled(hasSortType);
        secondActionView.setAlpha(hasSortType ? 1.0f : 0.3f);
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
        View contentView = LayoutInflater.from(context).inflate(Layouts.dialog_sort, null);
        contentView.findViewById(Ids.sort_type_0_layout).setOnClickListener(this);
        // Mode 2 hides the type 4 row and relabels the type 1 and 2 rows. Modes 0 and 1 force the
        // type 0 row visible; in mode 2 its visibility is left as the layout sets it.
        if (sortMode == 0 || sortMode == 1) {
            contentView.findViewById(Ids.sort_type_0_layout).setVisibility(View.VISIBLE);
        } else if (sortMode == 2) {
            contentView.findViewById(Ids.sort_type_4_layout).setVisibility(View.GONE);
            ((TextView) contentView.findViewById(Ids.sort_type_2_text)).setText(Strings.group_sort_type_2_label);
            ((TextView) contentView.findViewById(Ids.sort_type_1_text)).setText(Strings.group_sort_type_1_label);
        }
        contentView.findViewById(Ids.sort_type_4_layout).setOnClickListener(this);
        contentView.findViewById(Ids.sort_type_1_layout).setOnClickListener(this);
        contentView.findViewById(Ids.sort_type_5_layout).setOnClickListener(this);
        contentView.findViewById(Ids.sort_type_2_layout).setOnClickListener(this);
        contentView.findViewById(Ids.sort_type_7_layout).setOnClickListener(this);
        contentView.findViewById(Ids.sort_type_3_layout).setOnClickListener(this);
        contentView.findViewById(Ids.sort_type_6_layout).setOnClickListener(this);
        firstActionView = contentView.findViewById(Ids.sort_ascending_layout);
        firstActionView.setOnClickListener(this);
        secondActionView = contentView.findViewById(Ids.sort_descending_layout);
        secondActionView.setOnClickListener(this);
        View groupToggleContainer = contentView.findViewById(Ids.group_sort_layout);
        // Per-group sorting is not offered for albums with ids 8, 17 and 6
        boolean hasGroupToggle = sortMode == 2 && group != null
                && group.getAlbumId() != 8
                && group.getAlbumId() != 17 && group.getAlbumId() != 6;
        groupToggleContainer.setVisibility(hasGroupToggle ? View.VISIBLE : View.GONE);
        // The listener is attached even when the container is gone. A gone view receives no
        // clicks, so groupSortEnabled can only be toggled when a group is present.
        groupToggleContainer.setOnClickListener(this);
        contentView.findViewById(Ids.group_sort_divider).setVisibility(hasGroupToggle ? View.VISIBLE : View.GONE);
        contentView.findViewById(Ids.dialog_confirm).setOnClickListener(this);
        contentView.findViewById(Ids.dialog_cancel).setOnClickListener(this);
        sortNoneIcon = contentView.findViewById(Ids.sort_type_0_check);
        sortTypeFourIcon = contentView.findViewById(Ids.sort_type_4_check);
        sortTypeOtherIcon = contentView.findViewById(Ids.sort_type_1_check);
        sortTypeFiveIcon = contentView.findViewById(Ids.sort_type_5_check);
        sortTypeTwoIcon = contentView.findViewById(Ids.sort_type_2_check);
        sortTypeSevenIcon = contentView.findViewById(Ids.sort_type_7_check);
        sortTypeThreeIcon = contentView.findViewById(Ids.sort_type_3_check);
        sortTypeSixIcon = contentView.findViewById(Ids.sort_type_6_check);
        ascendingIcon = contentView.findViewById(Ids.sort_ascending_check);
        descendingIcon = contentView.findViewById(Ids.sort_descending_check);
        groupToggleIcon = contentView.findViewById(Ids.group_sort_check);
        // All icon fields must be bound before this call, because updateSelection dereferences
        // each of them.
        updateSelection();
        return contentView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == Ids.sort_type_0_layout) {
            sortType = 0;
            updateSelection();
            return;
        }
        if (id == Ids.sort_type_4_layout) {
            sortType = 4;
            updateSelection();
            return;
        }
        if (id == Ids.sort_type_1_layout) {
            sortType = 1;
            updateSelection();
            return;
        }
        if (id == Ids.sort_type_5_layout) {
            sortType = 5;
            updateSelection();
            return;
        }
        if (id == Ids.sort_type_2_layout) {
            sortType = 2;
            updateSelection();
            return;
        }
        if (id == Ids.sort_type_7_layout) {
            sortType = 7;
            updateSelection();
            return;
        }
        if (id == Ids.sort_type_3_layout) {
            sortType = 3;
            updateSelection();
            return;
        }
        if (id == Ids.sort_type_6_layout) {
            sortType = 6;
            updateSelection();
            return;
        }
        if (id == Ids.sort_ascending_layout) {
            sortDescending = false;
            updateSelection();
            return;
        }
        if (id == Ids.sort_descending_layout) {
            sortDescending = true;
            updateSelection();
            return;
        }
        if (id == Ids.group_sort_layout) {
            // Turning the toggle off does not touch the group yet. Its own setting is cleared only
            // when the dialog is confirmed.
            groupSortEnabled = !groupSortEnabled;
            updateSelection();
            return;
        }
        if (id == Ids.dialog_confirm) {
            if (sortMode == 2) {
                // This branch relies on group being non-null. That holds because the flag starts
                // true only with a group, and the toggle row is shown only when one is present.
                if (groupSortEnabled) {
                    // Type 6 is written and announced even when unchanged, so re-confirming it
                    // triggers a refresh each time. Storing type 0 here makes the group count as
                    // having no setting of its own the next time a dialog opens for it.
                    if (sortType != group.getImageSortType()
                            || sortDescending != group.isImageSortDesc()
                            || sortType == 6) {
                        group.setImageSortType(sortType);
                        group.setImageSortDesc(sortDescending);
                        // The entity is updated in memory right away and persisted to the database
                        // on a background thread. The refresh event is posted immediately from
                        // this thread.
                        BackgroundExecutor.getInstance().execute(() -> MediaDatabase.getInstance().updateGroup(group));
                        EventBus.getInstance().post(ActionEvent.create(0));
                    }
                } else {
                    boolean needRefresh = false;
                    // With the toggle off, an existing group setting is reset to type 0 ascending,
                    // so later dialogs for this group start from the grid preferences.
                    if (group != null && group.getImageSortType() > 0) {
                        group.setImageSortType(0);
                        group.setImageSortDesc(false);
                        BackgroundExecutor.getInstance().execute(() -> MediaDatabase.getInstance().updateGroup(group));
                        needRefresh = true;
                    }
                    // Compared against the stored grid preferences, not the group's old values. So
                    // when a group setting is reset and the grid setting already matches, the
                    // event is posted only because of the reset.
                    if (sortType != AppPrefs.getInstance().getGridImageSortType()
                            || sortDescending != AppPrefs.getInstance().isGridImageSortDesc()
                            || sortType == 6) {
                        AppPrefs.getInstance().setGridImageSortType(sortType);
                        AppPrefs.getInstance().setGridImageSortDesc(sortDescending);
                        needRefresh = true;
                    }
                    // Either the group reset or the grid preference change leads to a single
                    // ActionEvent, posted at most once.
                    if (needRefresh) {
                        EventBus.getInstance().post(ActionEvent.create(0));
                    }
                }
            } else if (sortMode == 0) {
                if (sortType != AppPrefs.getInstance().getAllAlbumSortType()
                        || sortDescending != AppPrefs.getInstance().isAllAlbumSortDesc()
                        || sortType == 6) {
                    AppPrefs.getInstance().setAllAlbumSortType(sortType);
                    AppPrefs.getInstance().setAllAlbumSortDesc(sortDescending);
                    // Album-level changes post a SettingEvent instead of an ActionEvent.
                    EventBus.getInstance().post(SettingEvent.create());
                }
            } else if (sortType != AppPrefs.getInstance().getAlbumSortType()
                    || sortDescending != AppPrefs.getInstance().isAlbumSortDesc()
                    || sortType == 6) {
                AppPrefs.getInstance().setAlbumSortType(sortType);
                AppPrefs.getInstance().setAlbumSortDesc(sortDescending);
                EventBus.getInstance().post(SettingEvent.create());
            }
            dismiss();
            return;
        }
        if (id == Ids.dialog_cancel) {
            dismiss();
        }
    }
}
