/*
 * Lets the user pick one of three modes, stored in AppPrefs as the address sort type, with a
 * matching selected icon. The constructor loads the saved value. Option taps change the in-memory
 * mode and refresh the icons through updateSelection. The positive button saves the mode, posts a
 * SettingEvent and dismisses; the negative button dismisses without saving.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.core.AppPrefs;
import event.EventBus;
import event.SettingEvent;

import app.base.BaseDialog;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;
import app.theme.ThemeManager;

public class ViewModeDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Holds the pending choice. The stored setting changes only when the positive button is
     * tapped.
     */
    private int mode;
    private ImageView firstModeIcon;
    private ImageView secondModeIcon;
    private ImageView thirdModeIcon;

    public ViewModeDialog(Context context) {
        super(context);
        mode = AppPrefs.getInstance().getAddressSortType();
    }

    /**
     * Clears all three icons and then selects one, so exactly one icon is selected. 7 maps to the
     * third icon and 2 to the second. Any other value, including 0, 1 or an unexpected stored
     * value, maps to the first. It must run after createContentView has assigned the icons.
     */
    private void updateSelection() {
        firstModeIcon.setSelected(false);
        secondModeIcon.setSelected(false);
        thirdModeIcon.setSelected(false);
        switch (mode) {
            case 7:
                thirdModeIcon.setSelected(true);
                break;
            case 2:
                secondModeIcon.setSelected(true);
                break;
            default:
                firstModeIcon.setSelected(true);
                break;
        }
    }

    @Override
    protected boolean isWideLayout() {
        return true;
    }

    @Override
    protected Drawable createBackground() {
        // The background is the current theme's background colour.
        return ThemeManager.getInstance().getCurrentTheme().getBackgroundDrawable();
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(context).inflate(ResourceIdsGroupG.layoutViewMode, null);
        root.findViewById(ResourceIds2.firstModeOption).setOnClickListener(this);
        root.findViewById(ResourceIds2.secondModeOption).setOnClickListener(this);
        root.findViewById(ResourceIds2.thirdModeOption).setOnClickListener(this);
        root.findViewById(ResourceIds2.positiveButton).setOnClickListener(this);
        root.findViewById(ResourceIds2.negativeButton).setOnClickListener(this);

        firstModeIcon = root.findViewById(ResourceIds2.firstModeIcon);
        secondModeIcon = root.findViewById(ResourceIds2.secondModeIcon);
        thirdModeIcon = root.findViewById(ResourceIds2.thirdModeIcon);
        updateSelection();

        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.zeroModeOption) {
            mode = 0;
            updateSelection();
        } else if (id == ResourceIds2.firstModeOption) {
            mode = 1;
            updateSelection();
        } else if (id == ResourceIds2.secondModeOption) {
            mode = 2;
            updateSelection();
        } else if (id == ResourceIds2.thirdModeOption) {
            // The third option stores 7, not 3. updateSelection's case 7 is what lights its icon.
            mode = 7;
            updateSelection();
        } else if (id == ResourceIds2.positiveButton) {
            // The value is saved before the event is posted, so SettingEvent receivers can read
            // the new setting.
            AppPrefs.getInstance().setAddressSortType(mode);
            EventBus.getInstance().post(SettingEvent.create());
            dismiss();
        } else if (id == ResourceIds2.negativeButton) {
            dismiss();
        }
    }
}
