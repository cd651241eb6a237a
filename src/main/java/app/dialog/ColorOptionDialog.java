/*
 * Lets the user pick one of three overlay modes. The mode's index is read from SettingsManager
 * when the dialog is constructed and shown by highlighting one of three icons. Tapping an item
 * only changes the index held in memory. Confirm saves the index and reports the mode's localized
 * name to the listener. Cancel closes the dialog and discards the choice.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;

import app.settings.SettingsManager;

import app.base.BaseDialog;

public class ColorOptionDialog extends BaseDialog implements View.OnClickListener {
    private final ColorOptionListener listener;
    /**
     * Values 0, 1 and 2 map to the first, second and third icon. The initial value is the saved
     * overlay mode. Any value outside 0–2 highlights no icon.
     */
    private int selectedIndex;
    private ColorImageView firstIcon;
    private ColorImageView secondIcon;
    private ColorImageView thirdIcon;

    public interface ColorOptionListener {
        void onOptionSelected(String optionName);
    }

    public ColorOptionDialog(Context context, ColorOptionListener listener) {
        super(context);
        this.listener = listener;
        this.selectedIndex = SettingsManager.getInstance().getOverlayMode();
    }

    /**
     * Clears all three icons, then marks the icon that matches selectedIndex. Both the view's
     * selected state and the ColorImageView color flag are set. The icon fields must already be
     * assigned by createContentView, so this cannot run before the view is built. For example, an
     * index of 1 marks only secondIcon, and an index of 3 returns with every icon cleared.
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
                this.thirdIcon.setColorSelected(true);
                return;
            }
            this.secondIcon.setSelected(true);
            this.secondIcon.setColorSelected(true);
            return;
        }
        this.firstIcon.setSelected(true);
        this.firstIcon.setColorSelected(true);
    }

  //Deselect all color options
    private void clearSelection() {
        this.firstIcon.setSelected(false);
        this.secondIcon.setSelected(false);
        this.thirdIcon.setSelected(false);
        this.firstIcon.setColorSelected(false);
        this.secondIcon.setColorSelected(false);
        this.thirdIcon.setColorSelected(false);
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(this.context).inflate(ResourceIdsGroupG.color_option, null);
        root.findViewById(ResourceIds2.color_option_first_item).setOnClickListener(this);
        root.findViewById(ResourceIds2.color_option_second_item).setOnClickListener(this);
        root.findViewById(ResourceIds2.color_option_third_item).setOnClickListener(this);
        root.findViewById(ResourceIds2.dialog_confirm).setOnClickListener(this);
        root.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);
        this.firstIcon = (ColorImageView) root.findViewById(ResourceIds2.color_option_first_icon);
        this.secondIcon = (ColorImageView) root.findViewById(ResourceIds2.color_option_second_icon);
        this.thirdIcon = (ColorImageView) root.findViewById(ResourceIds2.color_option_third_icon);
        // This runs only after the three icon fields are assigned, because updateSelection
        // dereferences all of them.
        updateSelection();
        return root;
    }

//Click handling for color options & buttons
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Item taps only move the highlight. Nothing is saved until confirm.
        if (id == ResourceIds2.color_option_first_item) {
            this.selectedIndex = 0;
            updateSelection();
        } else if (id == ResourceIds2.color_option_second_item) {
            this.selectedIndex = 1;
            updateSelection();
        } else if (id == ResourceIds2.color_option_third_item) {
            this.selectedIndex = 2;
            updateSelection();
        } else if (id == ResourceIds2.dialog_confirm) {
            // The mode is persisted before the listener is told, so a listener that reads
            // SettingsManager sees the new value.
            SettingsManager.getInstance().setOverlayMode(this.selectedIndex);
            ColorOptionListener colorOptionListener = this.listener;
            if (colorOptionListener != null) {
                // selectedIndex indexes OVERLAY_NAMES, so it must be a valid position there. The
                // listener gets the localized name, not the index.
                colorOptionListener.onOptionSelected(this.context.getString(VideoOverlayView.OVERLAY_NAMES[this.selectedIndex]));
            }
            dismiss();
        } else if (id == ResourceIds2.dialog_cancel) {
            dismiss();
        }
    }
}
