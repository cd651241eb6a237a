/*
 * Toggles between two date view types, the default one and the grid one. On confirm a change is
 * applied to the global dateViewType, the preferences and the grid column count, and announced
 * through two EventBus events. createContentView loads the pending mode from
 * GalleryConstants.dateViewType, and refreshSelection mirrors it onto two icons.
 */
package app.dialog;

import app.base.BaseDialog;
import app.core.AppPrefs;
import app.core.GalleryConstants;
import event.ColumnsChangeEvent;
import event.DateViewChangeEvent;
import event.EventBus;
import app.filepaths.GridSettings;
import res.Ids;
import res.Layouts;
import app.theme.ThemeManager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

public class ModeSelectDialog extends BaseDialog implements View.OnClickListener {
    private ImageView firstIcon;
    private ImageView secondIcon;
    /**
     * Pending mode. It is assigned from the global when the content view is built, so it reflects
     * the value at display time.
     */
    private int selectedMode;

    public ModeSelectDialog(Context context) {
        super(context);
    }

    private void refreshSelection() {
        // Each icon is compared against its own constant, so a dateViewType matching neither
        // leaves both icons unselected.
        firstIcon.setSelected(selectedMode == GalleryConstants.viewTypeDefault);
        secondIcon.setSelected(selectedMode == GalleryConstants.viewTypeGrid);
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
        View contentView = LayoutInflater.from(context).inflate(Layouts.dialog_view_mode, null);
        contentView.findViewById(Ids.view_mode_default_layout).setOnClickListener(this);
        contentView.findViewById(Ids.view_mode_grid_layout).setOnClickListener(this);
        contentView.findViewById(Ids.dialog_confirm).setOnClickListener(this);
        contentView.findViewById(Ids.dialog_cancel).setOnClickListener(this);
        firstIcon = contentView.findViewById(Ids.view_mode_default_check);
        secondIcon = contentView.findViewById(Ids.view_mode_grid_check);
        selectedMode = GalleryConstants.dateViewType;
        refreshSelection();
        return contentView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == Ids.view_mode_default_layout) {
            selectedMode = GalleryConstants.viewTypeDefault;
            refreshSelection();
            return;
        }
        if (id == Ids.view_mode_grid_layout) {
            selectedMode = GalleryConstants.viewTypeGrid;
            refreshSelection();
            return;
        }
        if (id == Ids.dialog_confirm) {
            // Confirming an unchanged mode only closes the dialog, with no preference write and no
            // events.
            if (selectedMode != GalleryConstants.dateViewType) {
                // The global is set before DateViewChangeEvent is posted, so code reading it in
                // response sees the new mode.
                GalleryConstants.dateViewType = selectedMode;
                AppPrefs.getInstance().setDateViewType(GalleryConstants.dateViewType);
                EventBus.getInstance().post(new DateViewChangeEvent());
                // Returning to the default mode restores the column count saved under
                // getImageColumn and sets the auto column preference to 0. Switching to grid fixes
                // both at 5 columns.
                if (selectedMode == GalleryConstants.viewTypeDefault) {
                    GridSettings.getInstance().setColumnCount(AppPrefs.getInstance().getImageColumn());
                    AppPrefs.getInstance().setImageAutoColumn(0);
                } else {
                    GridSettings.getInstance().setColumnCount(5);
                    AppPrefs.getInstance().setImageAutoColumn(5);
                }
                // Posted after the column count is set, so listeners of ColumnsChangeEvent read
                // the updated GridSettings value.
                EventBus.getInstance().post(new ColumnsChangeEvent());
            }
            dismiss();
            return;
        }
        if (id == Ids.dialog_cancel) {
            dismiss();
        }
    }
}
