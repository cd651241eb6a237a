/*
 * Lets the user pick one of four options, indexed 0 to 3. On confirm it stores the index as the
 * slide mode in AppPrefs and passes the matching name string to a ColorSchemeListener. The
 * constructor reads the current index from the preferences and keeps it in selectedIndex while the
 * dialog is open. updateSelection mirrors that index onto four swatch views. createContentView
 * binds the swatches before its own updateSelection call, and every click handler that changes the
 * index calls updateSelection again.
 */
package app.dialog;

import app.base.BaseDialog;
import app.core.AppPrefs;
import res.Ids;
import res.Layouts;
import style.StyleNames;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorImageView;

public class ColorSchemeDialog extends BaseDialog implements View.OnClickListener {
    private final ColorSchemeListener listener;
    /**
     * Pending choice, 0 to 3. It is only written back to the preferences when the confirm button
     * is clicked, so cancelling leaves the stored value unchanged.
     */
    private int selectedIndex;
    private ColorImageView firstSwatch;
    private ColorImageView secondSwatch;
    private ColorImageView thirdSwatch;
    private ColorImageView fourthSwatch;

    public ColorSchemeDialog(Context context, ColorSchemeListener listener) {
        super(context);
        this.listener = listener;
        // Read once at construction, so a preference change made while the dialog exists is not
        // reflected in it.
        selectedIndex = AppPrefs.getInstance().getSlideMode();
    }

    /**
     * Marks at most one swatch. For example, index 2 leaves only thirdSwatch selected, while an
     * index outside 0 to 3 leaves all four cleared by clearSelection.
     */
    private void updateSelection() {
        clearSelection();
        int index = selectedIndex;
        if (index != 0) {
            if (index != 1) {
                if (index != 2) {
                    if (index == 3) {
                        fourthSwatch.setSelected(true);
                    }
                } else {
                    thirdSwatch.setSelected(true);
                }
            } else {
                secondSwatch.setSelected(true);
            }
        } else {
            firstSwatch.setSelected(true);
        }
    }

    /**
     * Needed before marking a new swatch, because setSelected(true) on one view does not unset the
     * others.
     */
    private void clearSelection() {
        firstSwatch.setSelected(false);
        secondSwatch.setSelected(false);
        thirdSwatch.setSelected(false);
        fourthSwatch.setSelected(false);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(Layouts.dialog_slide_mode, null);
        contentView.findViewById(Ids.slide_mode_0_layout).setOnClickListener(this);
        contentView.findViewById(Ids.slide_mode_1_layout).setOnClickListener(this);
        contentView.findViewById(Ids.slide_mode_2_layout).setOnClickListener(this);
        contentView.findViewById(Ids.slide_mode_3_layout).setOnClickListener(this);
        contentView.findViewById(Ids.dialog_confirm).setOnClickListener(this);
        contentView.findViewById(Ids.dialog_cancel).setOnClickListener(this);
        firstSwatch = contentView.findViewById(Ids.slide_mode_0_check);
        secondSwatch = contentView.findViewById(Ids.slide_mode_1_check);
        thirdSwatch = contentView.findViewById(Ids.slide_mode_2_check);
        fourthSwatch = contentView.findViewById(Ids.slide_mode_3_check);
        updateSelection();
        return contentView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == Ids.slide_mode_0_layout) {
            selectedIndex = 0;
            updateSelection();
            return;
        }
        if (id == Ids.slide_mode_1_layout) {
            selectedIndex = 1;
            updateSelection();
            return;
        }
        if (id == Ids.slide_mode_2_layout) {
            selectedIndex = 2;
            updateSelection();
            return;
        }
        if (id == Ids.slide_mode_3_layout) {
            selectedIndex = 3;
            updateSelection();
            return;
        }
        if (id == Ids.dialog_confirm) {
            // The preference is saved before the listener runs. StyleNames.slideModeNames is indexed with
            // the same value, so it needs an entry for every index 0 to 3. A stored value outside
            // its range would throw here.
            AppPrefs.getInstance().setSlideMode(selectedIndex);
            // The listener may be null. In that case the choice is only persisted and the dialog
            // closes.
            ColorSchemeListener l = listener;
            if (l != null) {
                l.onColorSelected(context.getString(StyleNames.slideModeNames[selectedIndex]));
            }
            dismiss();
            return;
        }
        if (id == Ids.dialog_cancel) {
            dismiss();
        }
    }

    public interface ColorSchemeListener {
        void onColorSelected(String colorName);
    }
}
