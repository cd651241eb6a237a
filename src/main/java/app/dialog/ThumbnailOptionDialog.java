/*
 * Lets the user pick one of three play modes. The mode's index is read from SettingsManager at
 * construction and shown by marking one of three icons. Tapping an item changes only the index
 * held in memory. Confirm saves the index with setPlayMode and gives the listener the mode's
 * localized label. Cancel closes the dialog without saving.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;

import app.settings.SettingsManager;
import playback.ModeLabels;

import app.base.BaseDialog;

public class ThumbnailOptionDialog extends BaseDialog implements View.OnClickListener {
    private final ThumbnailOptionListener listener;
    /**
     * Values 0, 1 and 2 map to the first, second and third icon. The initial value is the saved
     * play mode. Any other value highlights nothing.
     */
    private int selectedIndex;
    private ColorImageView secondIcon;
    private ColorImageView thirdIcon;
    private ColorImageView firstIcon;

    public interface ThumbnailOptionListener {
        void onOptionSelected(String optionName);
    }

    public ThumbnailOptionDialog(Context context, ThumbnailOptionListener listener) {
        super(context);
        this.listener = listener;
        this.selectedIndex = SettingsManager.getInstance().getPlayMode();
    }

    /**
     * Clears all three icons, then sets the selected state on the icon that matches the index.
     * Unlike the overlay dialog, no color flag is touched. For example, an index of 2 marks
     * thirdIcon, and an index of 5 leaves all three cleared. The icons must be assigned before
     * this runs.
     */
    private void updateSelection() {
        clearSelection();
        int index = this.selectedIndex;
        if (index != 0) {
            if (index != 1) {
                if (index != 2) {
                    return;
                }
                this.thirdIcon.setSelected(true);
                return;
            }
            this.secondIcon.setSelected(true);
            return;
        }
        this.firstIcon.setSelected(true);
    }

    private void clearSelection() {
        this.firstIcon.setSelected(false);
        this.secondIcon.setSelected(false);
        this.thirdIcon.setSelected(false);
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(this.context).inflate(ResourceIdsGroupG.count_option, null);
        root.findViewById(ResourceIds2.thumbnail_option_first_item).setOnClickListener(this);
        root.findViewById(ResourceIds2.thumbnail_option_second_item).setOnClickListener(this);
        root.findViewById(ResourceIds2.thumbnail_option_third_item).setOnClickListener(this);
        root.findViewById(ResourceIds2.dialog_confirm).setOnClickListener(this);
        root.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);
        this.firstIcon = (ColorImageView) root.findViewById(ResourceIds2.thumbnail_option_first_icon);
        this.secondIcon = (ColorImageView) root.findViewById(ResourceIds2.thumbnail_option_second_icon);
        this.thirdIcon = (ColorImageView) root.findViewById(ResourceIds2.thumbnail_option_third_icon);
        // This runs after the icon fields are assigned, because updateSelection dereferences all
        // three.
        updateSelection();
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.thumbnail_option_first_item) {
            this.selectedIndex = 0;
            updateSelection();
        } else if (id == ResourceIds2.thumbnail_option_second_item) {
            this.selectedIndex = 1;
            updateSelection();
        } else if (id == ResourceIds2.thumbnail_option_third_item) {
            this.selectedIndex = 2;
            updateSelection();
        } else if (id == ResourceIds2.dialog_confirm) {
            // The play mode is persisted before the listener is called, so a listener reading
            // SettingsManager sees the new mode.
            SettingsManager.getInstance().setPlayMode(this.selectedIndex);
            ThumbnailOptionListener thumbnailOptionListener = this.listener;
            if (thumbnailOptionListener != null) {
                // selectedIndex indexes ModeLabels.labels, so it must be a valid position
                // there. The listener gets the localized name.
                thumbnailOptionListener.onOptionSelected(this.context.getString(ModeLabels.labels[this.selectedIndex]));
            }
            dismiss();
        } else if (id == ResourceIds2.dialog_cancel) {
            dismiss();
        }
    }
}
