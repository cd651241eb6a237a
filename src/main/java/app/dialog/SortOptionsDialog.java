/*
 * Dialog for choosing one of three numbered options and a reverse flag, both preset from and saved
 * to AppPrefs. createContentView loads the saved choice and flag, wires every row and button to
 * onClick, and hides the reverse row in mode 1. While the dialog is open, onClick only changes
 * selectedOption or the flag. Confirm dismisses the dialog, stores both values and passes them to
 * the callback, all only when a callback is set. A static timestamp lets isDoubleClick reject a
 * second call within one second, and every dismiss also calls it.
 */
package app.dialog;

import app.core.AppPrefs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.sort.SortOptionsCallback;

import app.ids.ViewIds;
import app.ids.LayoutIds;
import app.ids.StringIds;

import app.base.BaseDialog;

public class SortOptionsDialog extends BaseDialog implements View.OnClickListener {
    /**
     * This field is static, so it is shared by every instance; it starts at 0.
     */
    private static long lastClickTime;
    private final String title;
    
    private final int mode;
    private SortOptionsCallback resultCallback;
    /**
     * The values 1, 2 or 3 mark an option; any other saved value leaves all three icons
     * unselected.
     */
    private int selectedOption;
    private ImageView optionOneIcon;
    private ImageView optionTwoIcon;
    private ImageView optionThreeIcon;
    private ImageView reverseIcon;

    public SortOptionsDialog(Context context, String str, int i, SortOptionsCallback sortOptionsCallback) {
        super(context);
        this.title = str;
        this.mode = i;
        this.resultCallback = sortOptionsCallback;
    }

    private void updateOptionIcons() {
        this.optionOneIcon.setSelected(false);
        this.optionTwoIcon.setSelected(false);
        this.optionThreeIcon.setSelected(false);
        int i = this.selectedOption;
        if (i == 1) {
            this.optionOneIcon.setSelected(true);
        } else if (i == 2) {
            this.optionTwoIcon.setSelected(true);
        } else if (i == 3) {
            this.optionThreeIcon.setSelected(true);
        }
    }

    // Returns true when called again within one second; otherwise records the time.
    public static boolean isDoubleClick() {
        long currentTimeMillis = System.currentTimeMillis();
        // Math.abs also treats a clock moved backwards as recent. For example, with last = 10000
        // and now = 10600, 600 < 1000 returns true and keeps the old time; at now = 11200 it
        // returns false and stores 11200.
        if (Math.abs(currentTimeMillis - lastClickTime) < 1000) {
            return true;
        }
        lastClickTime = currentTimeMillis;
        return false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isDoubleClick();
    }

    @Override
    protected View createContentView() {
        LayoutInflater from = LayoutInflater.from(this.context);

        View contentView = from.inflate(LayoutIds.dialogSortOptions, null);
        ((TextView) contentView.findViewById(ViewIds.sortTitle)).setText(this.title + " " + this.context.getString(StringIds.sortOptionsSuffix));
        contentView.findViewById(ViewIds.optionOneLayout).setOnClickListener(this);
        contentView.findViewById(ViewIds.optionTwoLayout).setOnClickListener(this);
        contentView.findViewById(ViewIds.optionThreeLayout).setOnClickListener(this);
        contentView.findViewById(ViewIds.reverseLayout).setOnClickListener(this);
        contentView.findViewById(ViewIds.dialogConfirm).setOnClickListener(this);
        contentView.findViewById(ViewIds.dialogCancel).setOnClickListener(this);
        // Mode 1 hides the reverse row, but its icon state is still loaded and still reported on
        // confirm.
        contentView.findViewById(ViewIds.reverseLayout).setVisibility(this.mode == 1 ? View.GONE : View.VISIBLE);
        this.optionOneIcon = (ImageView) contentView.findViewById(ViewIds.optionOneIcon);
        this.optionTwoIcon = (ImageView) contentView.findViewById(ViewIds.optionTwoIcon);
        this.optionThreeIcon = (ImageView) contentView.findViewById(ViewIds.optionThreeIcon);
        this.reverseIcon = (ImageView) contentView.findViewById(ViewIds.reverseIcon);
        this.selectedOption = AppPrefs.getInstance().getMoveCopyDefaultSelect();
        this.reverseIcon.setSelected(AppPrefs.getInstance().isApplyToAllCheck());
        updateOptionIcons();
        return contentView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        int i2 = ViewIds.optionOneLayout;
        if (id == i2) {
            this.selectedOption = 1;
            updateOptionIcons();
        } else if (view.getId() == ViewIds.optionTwoLayout) {
            this.selectedOption = 2;
            updateOptionIcons();
        } else if (view.getId() == ViewIds.optionThreeLayout) {
            this.selectedOption = 3;
            updateOptionIcons();
        } else if (view.getId() == ViewIds.reverseLayout) {
            this.reverseIcon.setSelected(!this.reverseIcon.isSelected());
        } else if (view.getId() == ViewIds.dialogConfirm) {
            // Preferences are saved only when a callback exists; without one, confirm just closes
            // the dialog.
            dismiss();
            if (this.resultCallback != null) {
                AppPrefs.getInstance().setApplyToAllCheck(this.reverseIcon.isSelected());
                AppPrefs.getInstance().setMoveCopyDefaultSelect(this.selectedOption);
                this.resultCallback.onOptionsSelected(this.selectedOption, this.reverseIcon.isSelected());
            }
        } else if (view.getId() == ViewIds.dialogCancel) {
            dismiss();
        }
    }
}
