// Stand-in for the maker's ad SDK (not served): shows no ad and hands control straight back.
package app.dialog;

/**
 * The exit dialog's settings: whether it can be cancelled and who hears the chosen option
 * (0 stay, 1 exit).
 */
public class OptionDialogConfig {

    public interface OnOptionSelected {
        void onSelected(int which);
    }

    private boolean cancelable;
    private OnOptionSelected onOptionSelected;

    public OptionDialogConfig setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public OptionDialogConfig setOnOptionSelected(OnOptionSelected onOptionSelected) {
        this.onOptionSelected = onOptionSelected;
        return this;
    }

    public OnOptionSelected getOnOptionSelected() {
        return onOptionSelected;
    }
}
