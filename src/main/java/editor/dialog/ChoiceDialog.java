/*
 * Shows a dialog with two options whose clicks both land in onClick, which passes 2 for optionTwo
 * or 1 for optionOne to the listener given at construction and then dismisses.
 */
package editor.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.base.BaseDialog;
import app.ids.LayoutIds;
import app.ids.ViewIds;

public class ChoiceDialog extends BaseDialog implements View.OnClickListener {
    private final OnChoiceListener listener;

    public interface OnChoiceListener {
        void onChoice(int i);
    }

    public ChoiceDialog(Context context, OnChoiceListener onChoiceListener) {
        super(context);
        this.listener = onChoiceListener;
    }

    @Override
    protected View createContentView() {
        View inflate = LayoutInflater.from(getContext()).inflate(LayoutIds.layoutChoice, null);
        inflate.findViewById(ViewIds.optionTwo).setOnClickListener(this);
        inflate.findViewById(ViewIds.optionOne).setOnClickListener(this);
        return inflate;
    }

    /**
     * dismiss runs after every click, even when the listener is null and nothing is reported; the
     * number passed depends on which option view was tapped, not on its position in the layout.
     */
    public void onClick(View view) {
        OnChoiceListener onChoiceListener = this.listener;
        if (onChoiceListener != null) {
            if (view.getId() == ViewIds.optionTwo) {
                onChoiceListener.onChoice(2);
            } else if (view.getId() == ViewIds.optionOne) {
                onChoiceListener.onChoice(1);
            }
        }
        dismiss();
    }
}
