/*
 * A non-cancelable, transparent dialog showing an animated LoadingDrawable, whose animation is
 * started in show and stopped in dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import drawable.LoadingDrawable;

import res.Ids;
import res.Layouts;
import res.Styles;

public class LoadingDialog extends Dialog {

    private LoadingDrawable loadingDrawable;

    protected LoadingDialog(Context context) {
        super(context, Styles.loading_dialog);
    }


    @Override
    public void dismiss() {
        // The drawable may still be null if the dialog is dismissed before ever being shown, since
        // it is created in onCreate.
        super.dismiss();
        if (loadingDrawable != null) {
            loadingDrawable.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // A transparent window and decor background with no dim leave only the animated layout
            // visible, sized to its content.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setDimAmount(0f);

            window.getDecorView().setBackgroundResource(android.R.color.transparent);

            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // Neither back nor an outside touch closes it, so the owner must call dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(getContext()).inflate(Layouts.dialog_loading, null);
        setContentView(view);

        View backView = view.findViewById(Ids.dialog_loading_parent);
        if (backView != null) {
            loadingDrawable = new LoadingDrawable();
            backView.setBackground(loadingDrawable);
        }
    }


    @Override
    public void show() {
        super.show();
        // Dialog.show runs onCreate on first display, so the drawable exists here unless the
        // layout lacks the parent view.
        if (loadingDrawable != null) {
            loadingDrawable.start();
        }
    }
}
