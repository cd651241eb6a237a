/*
 * Shows a centered dialog with a single confirm text that first closes the dialog and then
 * forwards the click to an optional listener. The base dialog reads the overridden hooks for the
 * content view, gravity, width and cancel behavior.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.theme.ThemeManager;
import util.DensityUtils;
import util.RoundDrawables;
import util.ScreenUtils;

public class ConfirmButtonDialog extends BaseDialog {
    /**
     * May be null; the click handler then only closes the dialog.
     */
    private final View.OnClickListener clickListener;

    public ConfirmButtonDialog(Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(LayoutIds.dialog_confirm_button, null);
        TextView confirmText = view.findViewById(ViewIds.dialog_confirm);
        // -1275068417 is 0xB3FFFFFF, a translucent white
        confirmText.setBackground(RoundDrawables.createRoundRect(ThemeManager.getInstance().getCurrentTheme().getAccentColor(), -1275068417, DensityUtils.dp2px(context, 100.0F)));

        // The dialog is dismissed before the listener runs, so the listener sees an already closed
        // dialog.
        confirmText.setOnClickListener(v -> {
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
        return view;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int getContentWidth() {
        // Leaves 88 dp of total margin. For example, on a 1080 px wide screen at density 3, 88 dp
        // is 264 px, so the content is 816 px wide.
        return (ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 88f));
    }

    @Override
    protected boolean isCancelableEnabled() {
        // Returns false, as the outside-touch hook below also does; the base dialog reads both to
        // set its cancel behavior.
        return false;
    }

    @Override
    protected boolean isCanceledOnTouchOutsideEnabled() {
        return false;
    }
}
