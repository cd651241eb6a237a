/*
 * Dialog with two option rows plus confirm and cancel buttons. Tapping a row calls updateTheme,
 * which restyles both rows from the current ThemeManager theme and records the choice in enabled.
 * On confirm the dialog dismisses; if enabled is true it shows VerifyEmailDialog, otherwise it
 * calls SetSecurityActivity.startCheck. Cancel only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseDialog;

import res.Drawables;
import res.Ids;
import res.Layouts;

import app.theme.ThemeColors;
import app.theme.ThemeManager;

import com.prisario.gallery.activity.SetSecurityActivity;

public class SecurityModeView extends BaseDialog implements View.OnClickListener {
    private TextView disableLabel;
    private View enableRow;
    private View disableRow;
    /**
     * True means the row with the disable ids is the chosen one, which matches the
     * updateTheme(true) call made when the view is built.
     */
    private boolean enabled = true;
    private ImageView enableIcon;
    private ImageView disableIcon;
    private ImageView enableCheck;
    private ImageView disableCheck;
    private TextView enableLabel;

    public SecurityModeView(Context context) {
        super(context);
    }

    /**
     * The chosen row gets the selected background, a visible check mark and an accent-colored icon
     * and label. The other row gets the theme's dark or light item background, a hidden check and
     * the text color. The theme is read on every call, so the colors follow whichever theme is in
     * use at that moment.
     */
    private void updateTheme(boolean enable) {
        enabled = enable;
        ThemeColors themeColors = ThemeManager.getInstance().getCurrentTheme();
        int accentColor = themeColors.getAccentColor();
        int textColor = themeColors.getTextColor();

        if (enabled) {
            enableRow.setBackgroundResource(themeColors.isDarkMode() ? Drawables.itemBackgroundDark : Drawables.itemBackgroundLight);
            enableCheck.setVisibility(View.GONE);
            // LightingColorFilter multiplies the icon's color channels by the given color, which
            // tints it.
            enableIcon.setColorFilter(new LightingColorFilter(textColor, 1));
            enableLabel.setTextColor(textColor);
            disableRow.setBackgroundResource(Drawables.itemBackgroundSelected);
            disableCheck.setVisibility(View.VISIBLE);
            disableIcon.setColorFilter(new LightingColorFilter(accentColor, 1));
            disableLabel.setTextColor(accentColor);
        } else {
            enableRow.setBackgroundResource(Drawables.itemBackgroundSelected);
            enableCheck.setVisibility(View.VISIBLE);
            enableIcon.setColorFilter(new LightingColorFilter(accentColor, 1));
            enableLabel.setTextColor(accentColor);
            disableRow.setBackgroundResource(themeColors.isDarkMode() ? Drawables.itemBackgroundDark : Drawables.itemBackgroundLight);
            disableCheck.setVisibility(View.GONE);
            disableIcon.setColorFilter(new LightingColorFilter(textColor, 1));
            disableLabel.setTextColor(textColor);
        }
    }

    @Override
    protected View createContentView() {
        View inflate = LayoutInflater.from(context).inflate(Layouts.securityModeDialog, null);
        enableRow = inflate.findViewById(Ids.enableLayout);
        enableRow.setOnClickListener(this);
        enableIcon = inflate.findViewById(Ids.enableIcon);
        enableLabel = inflate.findViewById(Ids.enableText);
        enableCheck = inflate.findViewById(Ids.enableCheck);
        disableRow = inflate.findViewById(Ids.disableLayout);
        disableRow.setOnClickListener(this);
        disableIcon = inflate.findViewById(Ids.disableIcon);
        disableLabel = inflate.findViewById(Ids.disableText);
        disableCheck = inflate.findViewById(Ids.disableCheck);

        // All eight views above must be found first, since updateTheme touches each of them.
        updateTheme(true);

        inflate.findViewById(Ids.modeConfirm).setOnClickListener(this);
        inflate.findViewById(Ids.modeCancel).setOnClickListener(this);
        return inflate;
    }
    @Override
    public void onClick(View view) {
        // The enable row sets enabled to false and the disable row sets it to true. For example,
        // tapping the enable row and then confirming calls SetSecurityActivity.startCheck.
        if (view.getId() == Ids.enableLayout) {
            updateTheme(false);
            return;
        }
        if (view.getId() == Ids.disableLayout) {
            updateTheme(true);
            return;
        }
        if (view.getId() == Ids.modeConfirm) {
            // Dismissed before the next step opens, in either branch.
            dismiss();
            if (enabled) {
                new VerifyEmailDialog(context).show();
                return;
            } else {
                SetSecurityActivity.startCheck(getContext());
                return;
            }
        }
        if (view.getId() == Ids.modeCancel) {
            dismiss();
        }
    }
}
