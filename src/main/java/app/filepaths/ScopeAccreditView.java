/*
 * Builds a bottom-pinned sheet that asks the user to confirm or cancel, keeping the sheet view in
 * a field that all three methods share. createView inflates the layout, places the sheet at the
 * bottom with no bottom margin and wires the two text buttons to the caller's runnables.
 * applyBackground styles the system bars and then sets the sheet background from the current
 * theme. It uses sheetView without a null check, so createView must run before it. updateLayout
 * repeats the bottom placement once the sheet exists.
 */
package app.filepaths;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.prisario.file.dialog.ActivityScopeAccredit;
import com.prisario.file.entity.OperationParam;

import app.theme.ColorTheme;

import util.SystemBarUtils;

import app.filedialog.ScopeAccreditDelegate;

import app.resources.ResourceIds;
import app.ids.ViewIds;
import app.ids.LayoutIds;

import app.theme.ThemeManager;

public class ScopeAccreditView implements ScopeAccreditDelegate {
    private View sheetView;

    @Override
    public View createView(ActivityScopeAccredit activity, Runnable onConfirm, Runnable onCancel) {
        View view = LayoutInflater.from(activity).inflate(LayoutIds.activityScopeAccredit, null);
        sheetView = view.findViewById(ViewIds.scopeSheet);

        ViewGroup.LayoutParams layoutParams = sheetView.getLayoutParams();
        if (layoutParams == null) {
            // When the layout gave no parameters, this falls back to full width (-1) and content
            // height (-2); this plain type gets no gravity.
            layoutParams = new ViewGroup.LayoutParams(-1, -2);
        }
        // This pins the sheet to the bottom. Other parameter types keep their own placement.
        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM;
        } else if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM;
        }
        sheetView.setLayoutParams(layoutParams);

        // A zero bottom margin keeps the sheet against the bottom edge; parameters without margins
        // are skipped.
        if (sheetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) sheetView.getLayoutParams();
            marginParams.bottomMargin = 0;
            sheetView.setLayoutParams(marginParams);
        }

        // Both buttons are cast to TextView, so the layout must use TextView or a subclass for
        // these ids.
        TextView confirmView = (TextView) view.findViewById(ViewIds.scopeConfirm);
        TextView cancelView = (TextView) view.findViewById(ViewIds.scopeCancel);

        confirmView.setOnClickListener(v -> onConfirm.run());
        cancelView.setOnClickListener(v -> onCancel.run());

        return view;
    }

    @Override
    public void updateLayout(ActivityScopeAccredit activity, boolean forceUpdate) {
        // This does nothing before createView; gravity 80 here is the same Gravity.BOTTOM that
        // createView uses.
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

    @Override
    public void applyBackground(ActivityScopeAccredit activity, OperationParam param) {
        SystemBarUtils.applyWindowFlags(activity);
        SystemBarUtils.makeTranslucent(activity);
        // The theme must be a ColorTheme; its light flag sets both the bar style and the choice
        // between the light and scope sheet backgrounds.
        ColorTheme colorTheme = (ColorTheme) ThemeManager.getInstance().getCurrentTheme();
        SystemBarUtils.setBarStyle(activity, false, 0, colorTheme.isLight(), 0);
        sheetView.setBackgroundResource(colorTheme.isLight() ? ResourceIds.sheetBackgroundLight : ResourceIds.scopeSheetBackground);
    }
}
