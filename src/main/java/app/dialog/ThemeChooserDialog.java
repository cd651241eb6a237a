/*
 * Dialog offering three options, starting from the index stored in PreferenceManager. Tapping an
 * option only changes selectedIndex and the highlight. Confirm saves the index, passes the
 * matching RatioProvider label string to the listener and dismisses; cancel dismisses without
 * saving.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.base.BaseDialog;

import res.Ids;
import res.Layouts;

import com.prisario.gallery.module.theme.view.ColorImageView;

import prefs.PreferenceManager;
import prefs.RatioProvider;

public class ThemeChooserDialog extends BaseDialog implements View.OnClickListener {
    private final OnTextSelectedListener listener;
    private ColorImageView optionOne;
    private ColorImageView optionTwo;
    private ColorImageView optionThree;
    /**
     * Clicks set it to 0, 1 or 2; the stored value read in the constructor is used as it is.
     */
    private int selectedIndex;

    public ThemeChooserDialog(Context context, OnTextSelectedListener listener) {
        super(context);
        this.listener = listener;
        this.selectedIndex = PreferenceManager.getInstance().getSelectedIndex();
    }

    /**
     * All three are cleared first so at most one is selected; any value other than 0, 1 or 2
     * leaves none selected.
     */
    private void updateSelection() {
        this.clearSelection();
        switch (this.selectedIndex) {
            default:
                return;
            case 2:
                this.optionThree.setSelected(true);
                break;
            case 1:
                this.optionTwo.setSelected(true);
                break;
            case 0:
                this.optionOne.setSelected(true);
        }
    }

    private void clearSelection() {
        this.optionOne.setSelected(false);
        this.optionTwo.setSelected(false);
        this.optionThree.setSelected(false);
    }

    @Override
    protected View createContentView() {
        View inflate = LayoutInflater.from(context).inflate(Layouts.themeChooserDialog, null);
        inflate.findViewById(Ids.optionOneLayout).setOnClickListener(this);
        inflate.findViewById(Ids.optionTwoLayout).setOnClickListener(this);
        inflate.findViewById(Ids.optionThreeLayout).setOnClickListener(this);
        inflate.findViewById(Ids.optionConfirm).setOnClickListener(this);
        inflate.findViewById(Ids.optionCancel).setOnClickListener(this);
        this.optionOne = inflate.findViewById(Ids.optionOneImage);
        this.optionTwo = inflate.findViewById(Ids.optionTwoImage);
        this.optionThree = inflate.findViewById(Ids.optionThreeImage);
        // Must come after the three findViewById calls above, since updateSelection uses those
        // views.
        this.updateSelection();
        return inflate;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == Ids.optionOneLayout) {
            this.selectedIndex = 0;
            this.updateSelection();
        } else if (id == Ids.optionTwoLayout) {
            this.selectedIndex = 1;
            this.updateSelection();
        } else if (id == Ids.optionThreeLayout) {
            this.selectedIndex = 2;
            this.updateSelection();
        } else if (id == Ids.optionConfirm) {
            // Saved before the listener runs, so a listener that reads the preference sees the new
            // index.
            PreferenceManager.getInstance().setSelectedIndex(this.selectedIndex);
            OnTextSelectedListener listener = this.listener;
            if (listener != null) {
                // The index picks a string resource: selectedIndex 2 reads RatioProvider.labels[2]
                // and resolves it with getString.
                listener.onSelected(this.context.getString(RatioProvider.labels[this.selectedIndex]));
            }

            this.dismiss();
        } else if (id == Ids.optionCancel) {
            this.dismiss();
        }

    }

    public interface OnTextSelectedListener {
        void onSelected(String text);
    }
}
