/*
 * Shows a dialog with three action rows. The first two rows call the matching listener callback
 * and close the dialog only when that callback returns true. The third row opens a promotional app
 * through ImageActions and leaves the dialog open.
 */
package app.dialog;

import app.dialog.callback.ActionListener;

import app.core.ImageActions;

import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.base.BaseActivity;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;

import app.base.BaseDialog;

public class ActionButtonsDialog extends BaseDialog implements View.OnClickListener {
    /**
     * This may be null. In that case onClick ignores every tap, including the third row.
     */
    private final ActionListener actionListener;

    public ActionButtonsDialog(BaseActivity baseActivity, ActionListener actionListener) {
        super(baseActivity);
        this.actionListener = actionListener;
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(this.context).inflate(ResourceIdsGroupG.action_list, null);
        root.findViewById(ResourceIds2.action_primary).setOnClickListener(this);
        root.findViewById(ResourceIds2.action_secondary).setOnClickListener(this);
        root.findViewById(ResourceIds2.action_other).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        if (this.actionListener != null) {
            boolean dismiss = false;
            // A tap on any view other than the first two rows goes to the promotional branch.
            // dismiss stays false there, so the dialog stays open after the app is launched.
            if (v.getId() == ResourceIds2.action_primary) {
                dismiss = this.actionListener.onCollage();
            } else if (v.getId() == ResourceIds2.action_secondary) {
                dismiss = this.actionListener.onCollageWide();
            } else {
                // This cast requires the dialog to have been built with a BaseActivity as its
                // context. The constructor guarantees that.
                ImageActions.openPromoApp((BaseActivity) this.context);
            }
            if (dismiss) {
                dismiss();
            }
        }
    }

    @Override
    protected int getGravity() {
        return 81;
    }
}
