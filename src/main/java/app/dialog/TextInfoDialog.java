/*
 * Shows a bottom-sheet fragment with a message, a confirm button and a cancel button. The message
 * and the confirm listener can be set before the view exists; they are kept in fields and applied
 * when the view is created. setMessage also updates a view that already exists. Cancel always
 * dismisses, while confirm does only what its listener does and does not dismiss on its own.
 */
package app.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;

import app.theme.ColorTheme;
import app.theme.ThemeManager;

import app.base.BaseSheetDialogFragment;

public class TextInfoDialog extends BaseSheetDialogFragment {
    private TextView confirmButton;
    private View.OnClickListener confirmListener;
    private String message;
    private TextView messageView;

    public static TextInfoDialog newInstance(BaseActivity baseActivity) {
        return new TextInfoDialog();
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(ResourceIdsGroupG.choice_dialog, null);
        this.messageView = (TextView) root.findViewById(ResourceIds2.dialog_title);
        this.confirmButton = (TextView) root.findViewById(ResourceIds2.dialog_confirm);
        if (!TextUtils.isEmpty(this.message)) {
            this.messageView.setText(this.message);
        }
        // setConfirmListener only stores the listener, so it must be called before the view is
        // created for the confirm button to respond.
        if (this.confirmListener != null) {
            this.confirmButton.setOnClickListener(this.confirmListener);
        }
        root.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(v -> dismiss());
        return root;
    }

    public void setMessage(String message) {
        this.message = message;
        // messageView stays null until createContentView runs. A message set earlier is only
        // stored and shown later.
        TextView textView = this.messageView;
        if (textView != null) {
            textView.setText(message);
        }
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    protected Drawable createBackground() {
        ColorTheme themeColors = ThemeManager.getInstance().getCurrentTheme();
        // Picks the light or dark sheet drawable according to whether the current theme is in dark
        // mode.
        int i = ResourceIds.sheet_background;
        if (themeColors.isDarkMode()) {
            i = ResourceIds.sheet_background_dark;
        }
        return this.activity.getResources().getDrawable(i);
    }
}
