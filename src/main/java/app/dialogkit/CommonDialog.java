/*
 * Builds a dialog entirely in code from a Params. onCreate builds the body (title, optional
 * divider, content view or message, then a row of buttons), optionally wraps it in an inflated
 * frame, and sizes and dims the window. Params is a plain mutable holder that the caller fills
 * after obtain; it is read when the dialog is first created. show and dismiss register and
 * unregister the dialog with DialogManager, so a dialog made by create and never shown is not
 * tracked.
 */
package app.dialogkit;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

/**
 * A title, a message or a content view, and up to three buttons, all described by a Params.
 * The shown dialogs are tracked by DialogManager.
 */
public class CommonDialog extends AppCompatDialog {
    /**
     * Read in onCreate and buildView, so changes made after the dialog was first created are not
     * applied.
     */
    private final Params params;

    public static class Params {
        public final Activity activity;
        /** A layout used as the frame; the title, content and buttons are added into it. */
        public int layoutId;
        public String title;
        public boolean titleBold = true;
        public int titleColor = 0xFF000000;
        /**
         * In pixels; a value of 0 or less uses 18sp.
         */
        public float titleTextSize;
        public String message;
        public int messageColor = 0xFF666666;
        public View contentView;
        public boolean showDivider;
        public Drawable backgroundDrawable;
        /**
         * -1 is opaque white (0xFFFFFFFF) in ARGB.
         */
        public int backgroundColor = -1;
        /**
         * When true, the colour is used even if backgroundDrawable is set; with no drawable, the
         * colour is used anyway.
         */
        public boolean useBackgroundColor;
        /**
         * In pixels; a value of 0 or less gives 16dp corners. It applies only to the colour
         * background.
         */
        public float cornerRadius;
        public String positiveText;
        public String negativeText;
        public String neutralText;
        public int positiveTextColor = 0xFF000000;
        public int negativeTextColor = 0xFF000000;
        public int neutralTextColor = 0xFF000000;
        public Drawable positiveButtonBackground;
        public Drawable negativeButtonBackground;
        public Drawable neutralButtonBackground;
        /** 0 lays the buttons out as plain text, 1 as filled buttons of equal width. */
        public int buttonStyle;
        /**
         * Clicking a button that has a listener does not close the dialog: the listener gets this
         * dialog and the BUTTON_ constant, and must call dismiss itself if the dialog should
         * close.
         */
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener neutralListener;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        /**
         * -1 means 86% of the shorter screen side; any other value, like height's default -2
         * (WRAP_CONTENT), goes straight into the window attributes.
         */
        public int width = -1;
        public int height = -2;
        public boolean dimEnabled = true;
        public float dimAmount = 0.5f;

        private Params(Activity activity) {
            this.activity = activity;
        }

        /**
         * A new set with no title, text or buttons; cancelable decides whether back and outside
         * taps close the dialog.
         */
        public static Params obtain(Activity activity, boolean cancelable) {
            Params params = new Params(activity);
            params.cancelable = cancelable;
            // Outside taps follow the same flag as back presses unless the caller changes
            // canceledOnTouchOutside afterwards.
            params.canceledOnTouchOutside = cancelable;
            return params;
        }
    }

    protected CommonDialog(Activity activity, Params params) {
        super(activity);
        this.params = params;
    }

    /**
     * Creates the dialog without showing it, so it is not yet tracked by DialogManager.
     */
    public static CommonDialog create(Activity activity, Params params) {
        return new CommonDialog(activity, params);
    }

    /**
     * Nothing is shown for a finishing activity.
     */
    public static CommonDialog show(Activity activity, Params params) {
        CommonDialog dialog = create(activity, params);
        // The dialog is returned even when it is skipped; it is then hidden and not tracked.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.canceledOnTouchOutside);
        setContentView(buildView());
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the rounded body background show its corners.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams attributes = window.getAttributes();
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            // Example: a 1080 x 2340 screen gives min 1080 * 0.86 = 928.8, truncated to 928 pixels
            // wide.
            attributes.width = params.width == -1 ? (int) (Math.min(screenWidth, screenHeight) * 0.86f) : params.width;
            attributes.height = params.height;
            attributes.gravity = Gravity.CENTER;
            if (params.dimEnabled) {
                attributes.dimAmount = params.dimAmount;
                // FLAG_DIM_BEHIND is set or cleared explicitly, so dimEnabled false also removes
                // any dim the window already had.
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            window.setAttributes(attributes);
        }
    }

    @Override
    public void show() {
        super.show();
        // The dialog is added after super.show; dismiss removes it again before closing, and
        // DialogManager ignores a repeated add.
        DialogManager.add(this);
    }

    @Override
    public void dismiss() {
        DialogManager.remove(this);
        super.dismiss();
    }

    private int dp(float value) {
        // Converts dp to pixels for this display, truncating the fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    private View buildView() {
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(24), dp(20), dp(24), dp(16));
        body.setBackground(createBackground());

        if (!TextUtils.isEmpty(params.title)) {
            TextView titleView = new TextView(getContext());
            titleView.setText(params.title);
            titleView.setTextColor(params.titleColor);
            if (params.titleTextSize > 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.titleTextSize);
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            titleView.setTypeface(params.titleBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            body.addView(titleView);
            if (params.showDivider) {
                View divider = new View(getContext());
                divider.setBackgroundColor(0x1F000000);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, 1);
                lp.topMargin = dp(12);
                body.addView(divider, lp);
            }
        }
        if (params.contentView != null) {
            // A view can have only one parent, so contentView is detached from any earlier parent
            // before being added; otherwise addView would throw.
            if (params.contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) params.contentView.getParent()).removeView(params.contentView);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.topMargin = dp(12);
            body.addView(params.contentView, lp);
        } else if (!TextUtils.isEmpty(params.message)) {
            TextView messageView = new TextView(getContext());
            messageView.setText(params.message);
            messageView.setTextColor(params.messageColor);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.topMargin = dp(12);
            body.addView(messageView, lp);
        }

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Buttons are added neutral, negative, positive, so with END gravity the positive button
        // sits rightmost.
        addButton(buttons, params.neutralText, params.neutralTextColor, params.neutralButtonBackground, params.neutralListener, DialogInterface.BUTTON_NEUTRAL);
        addButton(buttons, params.negativeText, params.negativeTextColor, params.negativeButtonBackground, params.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        addButton(buttons, params.positiveText, params.positiveTextColor, params.positiveButtonBackground, params.positiveListener, DialogInterface.BUTTON_POSITIVE);
        // The row and its 20dp top margin are left out when no button has a label.
        if (buttons.getChildCount() > 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.topMargin = dp(20);
            body.addView(buttons, lp);
        }

        if (params.layoutId != 0) {
            // The frame is inflated with no parent, so the layout params of its root are not
            // applied. A frame whose root is not a ViewGroup is dropped, and the bare body is
            // used.
            View frame = LayoutInflater.from(getContext()).inflate(params.layoutId, null);
            if (frame instanceof ViewGroup) {
                ((ViewGroup) frame).addView(body, new ViewGroup.LayoutParams(-1, -2));
                return frame;
            }
        }
        return body;
    }

    private Drawable createBackground() {
        // A drawable background is used only when one is given and useBackgroundColor is false;
        // otherwise a rounded rectangle of backgroundColor is made.
        if (params.useBackgroundColor || params.backgroundDrawable == null) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(params.backgroundColor);
            drawable.setCornerRadius(params.cornerRadius > 0 ? params.cornerRadius : dp(16));
            return drawable;
        }
        return params.backgroundDrawable;
    }

    /**
     * A button without a label is not shown. A button without a listener only closes the dialog.
     */
    private void addButton(LinearLayout buttons, String text, int textColor, Drawable background, DialogInterface.OnClickListener listener, int which) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(textColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(16), dp(10), dp(16), dp(10));
        button.setMinWidth(dp(64));
        LinearLayout.LayoutParams lp;
        // Style 1 gives every button weight 1 and width 0, so the buttons split the row evenly
        // with 4dp on each side; the background drawable is applied only in this style.
        if (params.buttonStyle == 1) {
            if (background != null) {
                button.setBackground(background);
            }
            lp = new LinearLayout.LayoutParams(0, -2, 1f);
            lp.leftMargin = dp(4);
            lp.rightMargin = dp(4);
        } else {
            lp = new LinearLayout.LayoutParams(-2, -2);
        }
        // With no listener, a click just dismisses, which also unregisters the dialog from
        // DialogManager.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, which);
            } else {
                dismiss();
            }
        });
        buttons.addView(button, lp);
    }
}
