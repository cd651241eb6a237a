/*
 * Lets the user choose a light, dark or system theme and applies it on confirm. The mode read from
 * AppPrefs at construction is both the starting choice and the baseline for comparison. Taps only
 * move selectedTheme and redraw the three icons. On confirm a changed mode is saved, the listener
 * gets the matching theme name, and ThemeManager switches to the dark or light theme, with system
 * mode following the current night setting. Cancel, or confirm with an unchanged mode, only
 * dismisses.
 */
package app.dialog;

import app.core.AppPrefs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorImageView;


import app.theme.ColorTheme;
import theme.ThemeNames;
import app.theme.ThemeManager;

import app.ids.ViewIds;
import app.ids.LayoutIds;

import app.base.BaseDialog;

import util.ScreenUtils;

public class ThemeDialog extends BaseDialog implements View.OnClickListener {

    public interface ThemeChangeListener {
        void onThemeChanged(String color);
    }

    private final ThemeChangeListener themeListener;

    /**
     * Compared with selectedTheme on confirm, so picking the starting mode again writes nothing.
     */
    private int originalTheme;
    private int selectedTheme;

    private ColorImageView lightThemeIcon;
    private ColorImageView darkThemeIcon;
    private ColorImageView systemThemeIcon;

    public ThemeDialog(Context context, ThemeChangeListener themeListener) {
        super(context);
        this.themeListener = themeListener;
        // Read once here, so a mode changed elsewhere while the dialog is open is not seen.
        selectedTheme = originalTheme = AppPrefs.getInstance().getThemeMode();
    }

    // 0 follows the system, 1 is light, 2 is dark
    private void refreshThemeIcons() {
        // Clears all three first so only the chosen icon stays selected; a mode outside 0 to 2
        // leaves none selected.
        clearThemeIcons();
        switch (selectedTheme) {
            case 0: {
                systemThemeIcon.setSelected(true);
                break;
            }
            case 1: {
                lightThemeIcon.setSelected(true);
                break;
            }
            case 2: {
                darkThemeIcon.setSelected(true);
                break;
            }
        }
    }

    private void clearThemeIcons() {
        lightThemeIcon.setSelected(false);
        darkThemeIcon.setSelected(false);
        systemThemeIcon.setSelected(false);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.dialog_theme, null);
        contentView.findViewById(ViewIds.theme_light).setOnClickListener(this);
        contentView.findViewById(ViewIds.theme_dark).setOnClickListener(this);
        contentView.findViewById(ViewIds.theme_system).setOnClickListener(this);
        contentView.findViewById(ViewIds.dialog_confirm).setOnClickListener(this);
        contentView.findViewById(ViewIds.dialog_cancel).setOnClickListener(this);
        lightThemeIcon = contentView.findViewById(ViewIds.theme_light_icon);
        darkThemeIcon = contentView.findViewById(ViewIds.theme_dark_icon);
        systemThemeIcon = contentView.findViewById(ViewIds.theme_system_icon);
        // Relies on the icon fields set just above, and marks the stored mode as selected when the
        // dialog opens.
        refreshThemeIcons();
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.theme_light) {
            selectedTheme = 1;
            refreshThemeIcons();
        } else if (v.getId() == ViewIds.theme_dark) {
            selectedTheme = 2;
            refreshThemeIcons();
        } else if (v.getId() == ViewIds.theme_system) {
            selectedTheme = 0;
            refreshThemeIcons();
        } else if (v.getId() == ViewIds.dialog_confirm) {
            if (originalTheme != selectedTheme) {
                AppPrefs.getInstance().setThemeMode(selectedTheme);
                if (this.themeListener != null) {
                    // The name is looked up by mode number, so ThemeNames.colors needs entries at
                    // indices 0 to 2. The listener is called before the new colors are applied.
                    this.themeListener.onThemeChanged(context.getString(ThemeNames.colors[selectedTheme]));
                }
                app.theme.ThemeManager themeManager = ThemeManager.getInstance();
                ColorTheme colorTheme;
                if (selectedTheme == 0) {
                    // For mode 0 the current configuration's night flag decides at confirm time;
                    // e.g. system mode at night applies the dark theme.
                    colorTheme = ScreenUtils.isNightMode(context.getResources().getConfiguration()) ? themeManager.getDarkTheme() : themeManager.getLightTheme();
                } else {
                    // Mode 1, and any value other than 2, gets the light theme.
                    colorTheme = selectedTheme == 2 ? themeManager.getDarkTheme() : themeManager.getLightTheme();
                }
                themeManager.setTheme(colorTheme);
            }
            dismiss();
        } else if (v.getId() == ViewIds.dialog_cancel) {
            dismiss();
        }
    }

}
