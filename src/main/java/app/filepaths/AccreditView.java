/*
 * Builds the confirm-or-cancel bottom sheet for the activity passed in and keeps its sheet view in
 * a field. createView inflates the layout, pins the sheet to the bottom with no bottom margin,
 * picks its background from the current theme and wires the two buttons to the caller's runnables.
 * applyTheme styles the window's system bars. updateLayout reapplies the same bottom placement to
 * the stored sheet and does nothing until createView has run.
 */
package app.filepaths;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.prisario.file.dialog.ActivityAccredit;
import com.prisario.file.entity.OperationParam;

import app.theme.ColorTheme;

import util.SystemBarUtils;

import app.filedialog.AccreditDelegate;

import app.resources.ResourceIds;
import app.ids.ViewIds;
import app.ids.LayoutIds;

import app.theme.ThemeManager;

public class AccreditView implements AccreditDelegate {
    private View sheetView;

    @Override
    public View createView(ActivityAccredit activity, Runnable onConfirm, Runnable onCancel) {
        // The layout is inflated with no parent, so the returned root has no layout parameters of
        // its own; the sheet inside it gets its parameters from its parent in the layout.
        View view = LayoutInflater.from(activity).inflate(LayoutIds.activityAccredit, null);
        sheetView = view.findViewById(ViewIds.accreditSheet);

        ViewGroup.LayoutParams layoutParams = sheetView.getLayoutParams();
        // When the layout gave the sheet no parameters, this falls back to full width (-1,
        // MATCH_PARENT) and content height (-2, WRAP_CONTENT); this plain type matches neither
        // gravity branch below.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(-1, -2);
        }
        // The sheet sits at the bottom edge in both Coordinator and Frame parents.
        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM;
        } else if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM;
        }
        sheetView.setLayoutParams(layoutParams);

        // A zero bottom margin keeps the sheet flush with the bottom edge; parameters without
        // margins are left as they are.
        if (sheetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) sheetView.getLayoutParams();
            marginParams.bottomMargin = 0;
            sheetView.setLayoutParams(marginParams);
        }

        // The current theme must be a ColorTheme, or this cast throws; a light theme gets the
        // light sheet background and any other theme gets the dark one.
        ColorTheme colorTheme = (ColorTheme) ThemeManager.getInstance().getCurrentTheme();
        if (colorTheme.isLight()) {
            sheetView.setBackgroundResource(ResourceIds.sheetBackgroundLight);
        } else {
            sheetView.setBackgroundResource(ResourceIds.accreditSheetBackground);
        }

        // A click only runs the given runnable; closing the screen, if that happens, is up to the
        // runnable.
        view.findViewById(ViewIds.accreditConfirm).setOnClickListener(v -> onConfirm.run());
        view.findViewById(ViewIds.accreditCancel).setOnClickListener(v -> onCancel.run());

        return view;
    }

    @Override
    public void applyTheme(ActivityAccredit activity, OperationParam param) {
        SystemBarUtils.applyWindowFlags(activity);
        SystemBarUtils.makeTranslucent(activity);
        ColorTheme colorTheme = (ColorTheme) ThemeManager.getInstance().getCurrentTheme();
        // The light flag passed here is whether the current theme is light, set after the window
        // flags and translucency above.
        SystemBarUtils.setBarStyle(activity, false, 0, colorTheme.isLight(), 0);
    }

    @Override
    public void updateLayout(ActivityAccredit activity, boolean forceUpdate) {
        // sheetView is null until createView has run. Gravity 80 below is the same Gravity.BOTTOM
        // that createView uses.
        if (sheetView != null) {
            ViewGroup.LayoutParams layoutParams = sheetView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(-1, -2);
            }
            if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                ((CoordinatorLayout.LayoutParams) layoutParams).gravity = 80;
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).gravity = 80;
            }
            sheetView.setLayoutParams(layoutParams);

            if (sheetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) sheetView.getLayoutParams();
                marginParams.bottomMargin = 0;
                sheetView.setLayoutParams(marginParams);
            }
        }
    }
}
