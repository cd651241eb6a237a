package app.dialog;

import app.core.AppPrefs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;

import style.StyleNames;

import app.base.BaseDialog;

/**
 * Six-way picker for the slide animation type. The choice is held locally and saved to AppPrefs
 * only on confirm, so cancel leaves the saved type unchanged.
 */
public class StyleOptionDialog extends BaseDialog implements View.OnClickListener {
    private final StyleOptionListener listener;
    private int selectedIndex;
    private ColorImageView iconOne;
    private ColorImageView iconTwo;
    private ColorImageView iconThree;
    private ColorImageView iconFour;
    private ColorImageView iconFive;
    private ColorImageView iconSix;

    // Interface to notify when an option is selected
    public interface StyleOptionListener {
        void onOptionSelected(String optionName);
    }

    /**
     * The saved type is used directly as the option index: 0 to 5 map to icons one to six.
     */
    public StyleOptionDialog(Context context, StyleOptionListener listener) {
        super(context);
        this.listener = listener;
        // Get the saved animation style from preferences
        this.selectedIndex = AppPrefs.getInstance().getSlideAnimType();
    }

    // Update UI to show which option is selected
    private void updateSelection() {
        clearSelection(); // Clear all selections first
        // A saved value outside 0–5 matches no case, so every icon stays cleared.
        switch (selectedIndex) {
            case 0: iconOne.setSelected(true); break;
            case 1: iconTwo.setSelected(true); break;
            case 2: iconThree.setSelected(true); break;
            case 3: iconFour.setSelected(true); break;
            case 4: iconFive.setSelected(true); break;
            case 5: iconSix.setSelected(true); break;
        }
    }

    // Clear selection from all options
    private void clearSelection() {
        iconOne.setSelected(false);
        iconTwo.setSelected(false);
        iconThree.setSelected(false);
        iconFour.setSelected(false);
        iconFive.setSelected(false);
        iconSix.setSelected(false);
    }

    @Override
    protected View createContentView() {
        // Create UI from the layout resource
        View root = LayoutInflater.from(context).inflate(ResourceIdsGroupG.transition_option, null);

        // Set click listeners for all option views and buttons
        root.findViewById(ResourceIds2.style_option_item_1).setOnClickListener(this);
        root.findViewById(ResourceIds2.style_option_item_2).setOnClickListener(this);
        root.findViewById(ResourceIds2.style_option_item_3).setOnClickListener(this);
        root.findViewById(ResourceIds2.style_option_item_4).setOnClickListener(this);
        root.findViewById(ResourceIds2.style_option_item_5).setOnClickListener(this);
        root.findViewById(ResourceIds2.style_option_item_6).setOnClickListener(this);
        root.findViewById(ResourceIds2.dialog_confirm).setOnClickListener(this); // OK button
        root.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this); // Cancel button

        // Get references to all option image views
        iconOne = root.findViewById(ResourceIds2.style_option_icon_1);
        iconTwo = root.findViewById(ResourceIds2.style_option_icon_2);
        iconThree = root.findViewById(ResourceIds2.style_option_icon_3);
        iconFour = root.findViewById(ResourceIds2.style_option_icon_4);
        iconFive = root.findViewById(ResourceIds2.style_option_icon_5);
        iconSix = root.findViewById(ResourceIds2.style_option_icon_6);

        // Must follow the icon lookups above, since updateSelection dereferences all six fields.
        updateSelection(); // Show current selection
        return root;
    }

    // Handle click events on options and buttons
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Handle option selection
        if (id == ResourceIds2.style_option_item_1) { selectedIndex = 0; updateSelection(); }
        else if (id == ResourceIds2.style_option_item_2) { selectedIndex = 1; updateSelection(); }
        else if (id == ResourceIds2.style_option_item_3) { selectedIndex = 2; updateSelection(); }
        else if (id == ResourceIds2.style_option_item_4) { selectedIndex = 3; updateSelection(); }
        else if (id == ResourceIds2.style_option_item_5) { selectedIndex = 4; updateSelection(); }
        else if (id == ResourceIds2.style_option_item_6) { selectedIndex = 5; updateSelection(); }

        // Handle OK button click
        else if (id == ResourceIds2.dialog_confirm) {
            // The value is saved before the listener is notified, so the stored type is already
            // updated when the callback runs.
            AppPrefs.getInstance().setSlideAnimType(selectedIndex); // Save selection
            if (listener != null) {
                // selectedIndex must be a valid position in StyleNames.slideAnimNames. The listener
                // receives the localized name, not the index.
                listener.onOptionSelected(context.getString(StyleNames.slideAnimNames[selectedIndex])); // Notify listener
            }
            dismiss(); // Close dialog
        }

        // Handle Cancel button click
        else if (id == ResourceIds2.dialog_cancel) {
            dismiss(); // Just close dialog
        }
    }
}
