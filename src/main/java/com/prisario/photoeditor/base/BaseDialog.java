package com.prisario.photoeditor.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the editor's own dialogs: the layout from getLayoutId, handed to initView once, and a
 * window sized by getDialogWidth/getDialogHeight with getMargin on each side.
 */
public abstract class BaseDialog extends Dialog {
    protected final FragmentActivity activity;
    private View contentView;

    public BaseDialog(Context context) {
        super(context);
        this.activity = (FragmentActivity) context;
        ensureContentView();
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    /**
     * -1 (MATCH_PARENT) and -2 (WRAP_CONTENT) or a size in pixels.
     */
    public int getDialogWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Space left free on the left and the right of the window, in pixels.
     */
    protected int getMargin() {
        return 0;
    }

    protected boolean isCanceledOutside() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureContentView();
        setCanceledOnTouchOutside(isCanceledOutside());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            int width = getDialogWidth();
            if (width == WindowManager.LayoutParams.MATCH_PARENT) {
                width = activity.getResources().getDisplayMetrics().widthPixels - 2 * getMargin();
            }
            params.width = width;
            params.height = getDialogHeight();
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    /**
     * Runs from the constructor, so the views exist before the first show and callers may fill
     * them first.
     */
    private void ensureContentView() {
        if (contentView == null) {
            contentView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
            setContentView(contentView);
            initView(contentView);
        }
    }

    @Override
    public void show() {
        ensureContentView();
        super.show();
    }
}
