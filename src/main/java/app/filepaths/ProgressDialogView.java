/*
 * Builds and updates a themed progress dialog for file operations such as delete, copy, move,
 * rename and extract. createView must run first: it inflates the layout, stores the container, bar
 * and text views in fields, sets the title from the operation mode and wires the cancel, close and
 * background buttons. updateProgress then moves the bar and writes a count and a percentage, and
 * it finishes the dialog at the end or on a -1/-1 signal. showBusyState and showIdleState swap two
 * containers, and adjustWidth resizes the panel to the screen. Before createView, the null checks
 * on the fields make these view updates do nothing.
 */
package app.filepaths;

import app.core.ViewUtil;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.file.dialog.DialogProgress;
import com.prisario.file.entity.OperationParam;

import app.theme.ColorTheme;

import util.ScreenUtils;
import util.SystemBarUtils;

import java.text.NumberFormat;

import app.filedialog.ProgressDialogDelegate;

import app.ids.ViewIds;
import app.ids.LayoutIds;
import app.ids.StringIds;

import app.theme.ThemeManager;

public class ProgressDialogView implements ProgressDialogDelegate {
    private View progressContainer;
    private View idleContainer;
    private View busyContainer;
    private ProgressBar progressBar;
    private TextView countText;
    private TextView percentText;
    /**
     * Uses the current locale's percent format; the constructor limits it to whole percents.
     */
    private final NumberFormat percentFormat = NumberFormat.getPercentInstance();

    public ProgressDialogView() {
        this.percentFormat.setMaximumFractionDigits(0);
    }

    @Override
    public void updateProgress(DialogProgress dialog, int progress, int total) {
        // Both values at -1 is an end signal, so the dialog finishes without touching the views.
        if (progress == -1 && total == -1) {
            dialog.finish();
            return;
        }
        // A total of 0 skips the update, so no ratio is ever taken against zero.
        if (total != 0 && this.progressBar != null) {
            // Reaching or passing the total finishes the dialog, but the views below are still
            // updated with the final numbers.
            if (progress >= total) {
                dialog.finish();
            }
            this.progressBar.setProgress(progress);
            this.progressBar.setMax(total);
            // For example, progress 1 of total 3 shows "1/3" here, and the ratio 0.333 shows as
            // "33%" with no fraction digits.
            this.countText.setText(String.format("%1$d/%2$d", Integer.valueOf(progress), Integer.valueOf(total)));
            NumberFormat numberFormat = this.percentFormat;
            if (numberFormat != null) {
                this.percentText.setText(numberFormat.format((double) progress / total));
            } else {
                this.percentText.setText("");
            }
        }
    }

    @Override
    public void adjustWidth(DialogProgress dialog, boolean z) {
        View view = this.progressContainer;
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Landscape takes 70% of the screen width and portrait takes 95%; a portrait screen
            // 1080 px wide gives 1026 px.
            if (ScreenUtils.isLandscape(dialog)) {
                layoutParams.width = (int) (ScreenUtils.getScreenWidth(dialog) * 0.7f);
            } else {
                layoutParams.width = (int) (ScreenUtils.getScreenWidth(dialog) * 0.95f);
            }
            this.progressContainer.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void showBusyState() {
        View view = this.idleContainer;
        if (view != null) {
            // Only idleContainer is checked, because createView sets both containers together.
            view.setVisibility(View.GONE);
            this.busyContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void prepareDialog(DialogProgress dialog, OperationParam param) {
        SystemBarUtils.makeTranslucent(dialog);
        SystemBarUtils.setBarStyle(dialog, false, 0, false, 0);
        // When the param reports selected, the navigation bar is hidden in sticky immersive mode,
        // so a swipe brings it back only briefly.
        if (param.getSelected()) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    @Override
    public void showIdleState() {
        View view = this.idleContainer;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            this.busyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View createView(DialogProgress dialog, OperationParam param, Runnable cancelAction, Runnable backgroundAction) {
        View inflate = LayoutInflater.from(dialog).inflate(LayoutIds.dialogProgress, null);
        this.progressContainer = inflate.findViewById(ViewIds.progressContainer);
        ColorTheme colorTheme = (ColorTheme) ThemeManager.getInstance().getCurrentTheme();
        this.progressContainer.setBackground(colorTheme.getDialogBackground());

        ViewGroup.LayoutParams layoutParams = this.progressContainer.getLayoutParams();
        if (ScreenUtils.isLandscape(dialog)) {
            layoutParams.width = (int) (ScreenUtils.getScreenWidth(dialog) * 0.7f);
        } else {
            layoutParams.width = (int) (ScreenUtils.getScreenWidth(dialog) * 0.95f);
        }
        this.progressContainer.setLayoutParams(layoutParams);
        TextView titleView = (TextView) inflate.findViewById(ViewIds.progressTitle);
        int position = param.getPosition();
        // Modes NONE and COMPRESS get the generic processing title; a mode outside the listed ones
        // keeps whatever text the layout gives the title.
        if (position != OperationParam.MODE_NONE && position != OperationParam.MODE_COMPRESS) {
            if (position == OperationParam.MODE_DELETE) {
                titleView.setText(StringIds.titleDelete);
            } else if (position == OperationParam.MODE_RENAME) {
                titleView.setText(StringIds.titleRename);
            } else if (position == OperationParam.MODE_COPY) {
                titleView.setText(StringIds.titleCopy);
            } else if (position == OperationParam.MODE_MOVE) {
                titleView.setText(StringIds.titleMove);
            } else if (position == OperationParam.MODE_EXTRACT) {
                titleView.setText(StringIds.titleExtract);
            }
        } else {
            titleView.setText(StringIds.titleProcessing);
        }

        this.idleContainer = inflate.findViewById(ViewIds.progressIdle);
        this.busyContainer = inflate.findViewById(ViewIds.progressBusy);
        this.progressBar = (ProgressBar) inflate.findViewById(ViewIds.progressBar);
        this.percentText = (TextView) inflate.findViewById(ViewIds.progressPercent);
        this.countText = (TextView) inflate.findViewById(ViewIds.progressCount);
        // Cancel and close both run cancelAction, and only the background button runs
        // backgroundAction.
        inflate.findViewById(ViewIds.progressCancel).setOnClickListener(clickedView -> cancelAction.run());
        inflate.findViewById(ViewIds.progressBackground).setOnClickListener(clickedView -> backgroundAction.run());
        inflate.findViewById(ViewIds.progressClose).setOnClickListener(clickedView -> cancelAction.run());
        // The bar's drawable is replaced after the views are found, so its look comes from
        // ViewUtil rather than from the layout.
        Drawable drawable = ViewUtil.createProgressDrawable(dialog);
        this.progressBar.setProgressDrawable(drawable);

        return inflate;
    }
}
