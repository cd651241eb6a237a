/*
 * Lets the user pick a sort key and direction for the private folder, showing the choices as
 * selected icons. Edits change only the fields sortType and descending, and each click redraws
 * through updateSelectionState. Preferences are written only when the positive button is pressed,
 * and only for values that differ from the stored ones. One PrivacySortChangeEvent is posted when
 * anything was written. The negative button drops the edits.
 */
package app.dialog;

import app.base.BaseDialog;
import app.core.AppPrefs;
import app.resources.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.theme.ThemeManager;

import event.EventBus;
import event.PrivacySortChangeEvent;

public abstract class SortSettingDialog extends BaseDialog implements View.OnClickListener {
    private View orderAscButton;
    private View orderDescButton;
    private ImageView optionOneView;
    private ImageView optionTwoView;
    private ImageView optionThreeView;
    private ImageView optionFourView;
    private ImageView ascendingView;
    private ImageView descendingView;

    /**
     * The codes 1 to 4 map to name, date, custom and size, set by the matching rows in onClick.
     */
    private int sortType;
    /**
     * Pending direction, separate from the stored preference until it is confirmed.
     */
    private boolean descending;

    public SortSettingDialog(Context context) {
        super(context);
    }

    /**
     * Clears all four key icons, then selects the one matching sortType; a code outside 1..4
     * leaves none selected. Size (4) disables both direction buttons and dims them to 0.3 alpha.
     * Any other code re-enables them at full alpha.
     */
    private void updateSelectionState() {
        optionThreeView.setSelected(false);
        optionOneView.setSelected(false);
        optionTwoView.setSelected(false);
        optionFourView.setSelected(false);

        ascendingView.setSelected(!descending);
        descendingView.setSelected(descending);

        switch (sortType) {
            case 1:
                optionOneView.setSelected(true);
                break;
            case 2:
                optionTwoView.setSelected(true);
                break;
            case 3:
                optionThreeView.setSelected(true);
                break;
            case 4:
                optionFourView.setSelected(true);
                break;
        }

        boolean enabled = sortType != 4;
        orderAscButton.setEnabled(enabled);
        orderAscButton.setAlpha(enabled ? 1.0f : 0.3f);
        orderDescButton.setEnabled(enabled);
        orderDescButton.setAlpha(enabled ? 1.0f : 0.3f);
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
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_sort_settings, null);
        // Loaded from preferences each time the view is built, so the dialog opens on the saved
        // state rather than on earlier unconfirmed edits.
        sortType = AppPrefs.getInstance().getPrivateFolderSortType();
        descending = AppPrefs.getInstance().isPrivacyFolderSortReverse();

        rootView.findViewById(R.id.item_sort_custom).setOnClickListener(this);
        rootView.findViewById(R.id.item_sort_name).setOnClickListener(this);
        rootView.findViewById(R.id.item_sort_date).setOnClickListener(this);
        rootView.findViewById(R.id.item_sort_size).setOnClickListener(this);
        orderAscButton = rootView.findViewById(R.id.item_order_ascending);
        orderAscButton.setOnClickListener(this);
        orderDescButton = rootView.findViewById(R.id.item_order_descending);
        orderDescButton.setOnClickListener(this);
        rootView.findViewById(R.id.dialog_time_positive).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_time_negative).setOnClickListener(this);

        optionThreeView = rootView.findViewById(R.id.iv_sort_custom);
        optionOneView = rootView.findViewById(R.id.iv_sort_name);
        optionTwoView = rootView.findViewById(R.id.iv_sort_date);
        optionFourView = rootView.findViewById(R.id.iv_sort_size);
        ascendingView = rootView.findViewById(R.id.iv_order_ascending);
        descendingView = rootView.findViewById(R.id.iv_order_descending);

        // Runs after every view lookup above, since it touches all the icons and both direction
        // buttons.
        updateSelectionState();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_sort_custom) {
            sortType = 3;
            updateSelectionState();
        } else if (id == R.id.item_sort_name) {
            sortType = 1;
            updateSelectionState();
        } else if (id == R.id.item_sort_date) {
            sortType = 2;
            updateSelectionState();
        } else if (id == R.id.item_sort_size) {
            // Choosing size keeps the current direction value, and that value is still saved on
            // confirm even though the direction buttons are disabled.
            sortType = 4;
            updateSelectionState();
        } else if (id == R.id.item_order_ascending) {
            descending = false;
            updateSelectionState();
        } else if (id == R.id.item_order_descending) {
            descending = true;
            updateSelectionState();
        } else if (id == R.id.dialog_time_positive) {
            boolean changed = false;
            // Each stored value is rewritten only when it differs, and the event fires at most
            // once for both changes together.
            if (sortType != AppPrefs.getInstance().getPrivateFolderSortType()) {
                AppPrefs.getInstance().setPrivateFolderSortType(sortType);
                changed = true;
            }
            if (descending != AppPrefs.getInstance().isPrivacyFolderSortReverse()) {
                // Toggling gives the pending value because this branch runs only when the stored
                // flag differs from descending.
                AppPrefs.getInstance().togglePrivacyFolderSortReverse();
                changed = true;
            }
            if (changed) {
                EventBus.getInstance().post(PrivacySortChangeEvent.create());
            }
            dismiss();
        } else if (id == R.id.dialog_time_negative) {
            dismiss();
        }
    }
}
