/*
 * Shows a dialog with a horizontal progress bar from 0 to 100 and the percentage below it.
 * setProgress may come before or after the views exist: the value is kept in progress and copied
 * into the views when createContentView builds them.
 */
package app.detail;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.base.BaseDialog;

import util.DensityUtils;

/**
 * A progress bar with its percentage. It cannot be cancelled: only the work that opened it
 * closes it.
 */
public class WaitingDialog extends BaseDialog implements DialogHandle {
    private ProgressBar progressBar;
    private TextView percentView;
    /**
     * The last clamped percentage, kept so that a value set before the views are built is not
     * lost.
     */
    private int progress;

    public WaitingDialog(Context context) {
        super(context);
        setCancelableEnabled(false);
        setCanceledOnTouchOutsideEnabled(false);
    }

    @Override
    protected View createContentView() {
        int padding = DensityUtils.dp2px(context, 24f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(progress);
        root.addView(progressBar, new LinearLayout.LayoutParams(-1, -2));
        percentView = new TextView(context);
        percentView.setText(progress + "%");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.topMargin = padding / 2;
        root.addView(percentView, params);
        return root;
    }

    @Override
    public void setProgress(int percent) {
        // Clamps to 0..100, so 150 shows 100% and -5 shows 0%.
        progress = Math.max(0, Math.min(100, percent));
        // The views are null until createContentView has run; until then only the field is
        // updated.
        if (progressBar != null) {
            progressBar.setProgress(progress);
            percentView.setText(progress + "%");
        }
    }
}
