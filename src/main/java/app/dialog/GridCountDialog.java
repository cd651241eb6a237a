/*
 * Lets the user choose a column count from 2 to 6 for either the album grid or the image grid. The
 * current count is read from GridSettings when the view is built, and the matching icon is
 * highlighted. Tapping an option only changes selectedCount. Confirm writes the count to both
 * GridSettings and AppPrefs and posts a change event, but only when the count actually differs
 * from the stored one. Cancel discards the choice.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppPrefs;
import app.filepaths.GridSettings;

import event.AlbumColumnsChangeEvent;
import event.ColumnsChangeEvent;
import event.EventBus;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsGroupG;

import app.theme.ThemeManager;

import app.base.BaseDialog;

public class GridCountDialog extends BaseDialog implements View.OnClickListener {
    /**
     * This is fixed at construction. It decides both which stored value is read into selectedCount
     * and which setters and event are used on confirm.
     */
    private final int mode;
    /**
     * Holds the column count itself, not an option index. It is loaded in createContentView rather
     * than the constructor, so it is only meaningful once the view exists.
     */
    private int selectedCount;
    private ImageView option2Icon;
    private ImageView option3Icon;
    private ImageView option4Icon;
    private ImageView option5Icon;
    private ImageView option6Icon;

    public GridCountDialog(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    /**
     * Clears all five icons, then marks the icon whose count equals selectedCount. For example, 4
     * marks option4Icon only. A stored count outside 2–6, such as 7, leaves every icon cleared.
     * Confirming without a tap then writes nothing, because the count still equals the stored
     * value.
     */
    private void updateSelection() {
        this.option2Icon.setSelected(false);
        this.option3Icon.setSelected(false);
        this.option4Icon.setSelected(false);
        this.option5Icon.setSelected(false);
        this.option6Icon.setSelected(false);
        int i = this.selectedCount;
        if (i != 2) {
            if (i != 3) {
                if (i != 4) {
                    if (i != 5) {
                        if (i != 6) {
                            return;
                        }
                        this.option6Icon.setSelected(true);
                        return;
                    }
                    this.option5Icon.setSelected(true);
                    return;
                }
                this.option4Icon.setSelected(true);
                return;
            }
            this.option3Icon.setSelected(true);
            return;
        }
        this.option2Icon.setSelected(true);
    }

    @Override
    protected boolean isWideLayout() {
        return true;
    }

    @Override
    protected Drawable createBackground() {
        // The background drawable comes from the theme that is current when the dialog is built.
        return ThemeManager.getInstance().getCurrentTheme().getBackgroundDrawable();
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(this.context).inflate(ResourceIdsGroupG.size_select, null);
        // mode 0 edits the album grid, any other mode the image grid
        if (this.mode == 0) {
            // For the album grid, GridSettings' display mode is used as the column count and
            // compared with the option numbers 2–6.
            this.selectedCount = GridSettings.getInstance().getDisplayMode();
        } else {
            this.selectedCount = GridSettings.getInstance().getColumnCount();
        }
        root.findViewById(ResourceIds2.grid_count_item_2).setOnClickListener(this);
        root.findViewById(ResourceIds2.grid_count_item_3).setOnClickListener(this);
        root.findViewById(ResourceIds2.grid_count_item_4).setOnClickListener(this);
        root.findViewById(ResourceIds2.grid_count_item_5).setOnClickListener(this);
        root.findViewById(ResourceIds2.grid_count_item_6).setOnClickListener(this);
        root.findViewById(ResourceIds2.dialog_confirm).setOnClickListener(this);
        root.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);
        this.option2Icon = (ImageView) root.findViewById(ResourceIds2.grid_count_icon_2);
        this.option3Icon = (ImageView) root.findViewById(ResourceIds2.grid_count_icon_3);
        this.option4Icon = (ImageView) root.findViewById(ResourceIds2.grid_count_icon_4);
        this.option5Icon = (ImageView) root.findViewById(ResourceIds2.grid_count_icon_5);
        // The five labels below are each filled from the same format string, with the count passed
        // as text. For example, the string "3" is passed for the third row.
        this.option6Icon = (ImageView) root.findViewById(ResourceIds2.grid_count_icon_6);
        ((TextView) root.findViewById(ResourceIds2.grid_count_text_2)).setText(this.context.getString(ResourceIds3.grid_count_format, String.valueOf(2)));
        ((TextView) root.findViewById(ResourceIds2.grid_count_text_3)).setText(this.context.getString(ResourceIds3.grid_count_format, String.valueOf(3)));
        ((TextView) root.findViewById(ResourceIds2.grid_count_text_4)).setText(this.context.getString(ResourceIds3.grid_count_format, String.valueOf(4)));
        ((TextView) root.findViewById(ResourceIds2.grid_count_text_5)).setText(this.context.getString(ResourceIds3.grid_count_format, String.valueOf(5)));
        ((TextView) root.findViewById(ResourceIds2.grid_count_text_6)).setText(this.context.getString(ResourceIds3.grid_count_format, String.valueOf(6)));
        // This call must come after both the icon fields and selectedCount are set, because
        // updateSelection reads all of them.
        updateSelection();
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.grid_count_item_2) {
            this.selectedCount = 2;
            updateSelection();
        } else if (id == ResourceIds2.grid_count_item_3) {
            this.selectedCount = 3;
            updateSelection();
        } else if (id == ResourceIds2.grid_count_item_4) {
            this.selectedCount = 4;
            updateSelection();
        } else if (id == ResourceIds2.grid_count_item_5) {
            this.selectedCount = 5;
            updateSelection();
        } else if (id == ResourceIds2.grid_count_item_6) {
            this.selectedCount = 6;
            updateSelection();
        } else if (id == ResourceIds2.dialog_confirm) {
            if (this.mode == 0) {
                // Nothing is written and no event is posted when the choice equals the stored
                // value. For example, stored 3 and chosen 3 does nothing, while stored 3 and
                // chosen 5 saves 5 and notifies.
                if (this.selectedCount != GridSettings.getInstance().getDisplayMode()) {
                    GridSettings.getInstance().setDisplayMode(this.selectedCount);
                    // The same count is written to both GridSettings and AppPrefs, keeping the two
                    // stores in step.
                    AppPrefs.getInstance().setAlbumColumn(this.selectedCount);
                    // The event is posted only after both stores are updated, so subscribers that
                    // read the settings get the new count.
                    EventBus.getInstance().post(new AlbumColumnsChangeEvent());
                }
            } else if (this.selectedCount != GridSettings.getInstance().getColumnCount()) {
                // The image-grid path mirrors the album path, using the column-count setters and
                // ColumnsChangeEvent.
                GridSettings.getInstance().setColumnCount(this.selectedCount);
                AppPrefs.getInstance().setImageColumn(this.selectedCount);
                EventBus.getInstance().post(new ColumnsChangeEvent());
            }
            // The dialog closes on confirm whether or not anything changed.
            dismiss();
        } else if (id == ResourceIds2.dialog_cancel) {
            dismiss();
        }
    }
}
