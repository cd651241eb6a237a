/*
 * Shows a bottom-aligned sheet with three option rows and a cancel row, and forwards each tap to
 * an OptionsCallback. createContentView inflates the layout, sets this dialog as the click
 * listener of all four rows, and hides the second and third rows below API 24. onClick maps the
 * tapped view's id to one callback method and then dismisses. When the callback is null, taps do
 * nothing, and the sheet is not dismissed either.
 */
package app.dialog;

import app.dialog.callback.OptionsCallback;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;

public class ActionSheetDialog extends BaseDialog implements View.OnClickListener {
    /**
     * May be null. onClick checks it before any use, and a null value also skips the dismissal.
     */
    private final OptionsCallback callback;

    public ActionSheetDialog(Context context, OptionsCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(context).inflate(ResourceIdsGroupG.layoutActionSheet, null);
        TextView option1 = root.findViewById(ResourceIds2.firstOption);
        option1.setOnClickListener(this);
        TextView option2 = root.findViewById(ResourceIds2.secondOption);
        option2.setOnClickListener(this);
        TextView option3 = root.findViewById(ResourceIds2.thirdOption);
        option3.setOnClickListener(this);

        // Hide option2 and option3 for older Android versions (< API 24)
        if (Build.VERSION.SDK_INT < 24) {
            // GONE takes the rows out of layout, so they cannot be tapped, but their click
            // listeners stay attached.
            option2.setVisibility(View.GONE);
            option3.setVisibility(View.GONE);
        }

        View cancel = root.findViewById(ResourceIds2.cancelOption);
        cancel.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View view) {
        if (callback != null) {
            if (view.getId() == ResourceIds2.firstOption) {
                callback.onHomeAndLock();
            } else if (view.getId() == ResourceIds2.secondOption) {
                callback.onHome();
            } else if (view.getId() == ResourceIds2.thirdOption) {
                callback.onLock();
            } else if (view.getId() == ResourceIds2.cancelOption) {
                // The cancel row reports through onAttach; there is no separate cancel method on
                // the callback here.
                callback.onAttach();
            }
            // Dismissal follows every handled tap. Failures are ignored.
            try {
                dismiss();
            } catch (Exception e) {
                // Silently handle dismiss failure
            }
        }
    }

    @Override
    protected boolean isBottomAligned() {
        // Overrides the BaseDialog hook so that this dialog reports itself as bottom-aligned.
        return true;
    }
}
