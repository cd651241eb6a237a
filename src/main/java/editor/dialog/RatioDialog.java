/*
 * Edits an aspect ratio as two decimal numbers. The fields start from the RatioEntity passed to
 * newInstance. Confirm parses both fields as floats. When both lie between 0.5 and 2.0, it passes
 * them to OnRatioSetListener and dismisses. Otherwise it shows the error text and keeps the dialog
 * open. The window sits centered vertically and 32 dp higher, opens the keyboard on the width
 * field 300 ms after creation, and hides it on dismiss.
 */
package editor.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.RatioEntity;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;

import util.RoundDrawables;

import util.DensityUtils;
import util.KeyboardUtils;

public class RatioDialog extends BaseDialogFragment<BaseActivity> implements View.OnClickListener {

    private AppCompatTextView ratioError;
    private AppCompatEditText left;
    private AppCompatEditText right;
    private OnRatioSetListener listener;
    private RatioEntity entity;

    public static RatioDialog newInstance(RatioEntity ratio) {
        Bundle args = new Bundle();
        args.putParcelable("key_ratio_entity", ratio);
        RatioDialog fragment = new RatioDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Drawable createBackground() {
        return RoundDrawables.create(DensityUtils.dp2px(activity, 14.0F), Color.WHITE);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER_VERTICAL;
    }

    @Override
    protected void applyLayoutParams(WindowManager.LayoutParams attributes) {
        super.applyLayoutParams(attributes);
        // A negative y offset, converted from 32 dp, moves the window up from the vertically
        // centered position.
        attributes.y = -DensityUtils.dp2px(activity, 32.0F);
    }

    @Override
    public void dismiss() {
        KeyboardUtils.hideSoftInput(left, activity);
        super.dismiss();
    }

    public interface OnRatioSetListener {
        void onRatioSet(float x, float y);
    }

    public void setOnRatioSetListener(OnRatioSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.btn_cancel) {
            dismiss();
        } else if (id == ResourceIds2.btn_confirm) {
            // A field that cannot be parsed leaves its value at 0, which fails the range check and
            // shows the error. If the width fails, the height is not parsed.
            float x = 0, y = 0;
            try {
                x = Float.parseFloat(left.getText().toString());
                y = Float.parseFloat(right.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (checkRatioValid(x, y)) {
                // No null check here, so setOnRatioSetListener must be called before a valid ratio
                // is confirmed.
                listener.onRatioSet(x, y);
                dismiss();
            }

        } else if (id == ResourceIds2.edit_width) {
            left.setSelection(left.getText().length());
            KeyboardUtils.showSoftInput(left, activity);
        } else if (id == ResourceIds2.edit_height) {
            right.setSelection(right.getText().length());
            KeyboardUtils.showSoftInput(right, activity);
        }
    }

    /**
     * The bounds are inclusive: 0.5 and 2.0 pass, 0.49 fails. Once shown, the error text stays
     * visible until the view is created again.
     */
    private boolean checkRatioValid(float x, float y) {
        if (x > 2.0F
                || x < 0.5F
                || y > 2.0F
                || y < 0.5F) {
            ratioError.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The entity must be present, since its width and height are read unconditionally below.
        if (getArguments() != null) {
            entity = getArguments().getParcelable("key_ratio_entity");
        }
        View view = LayoutInflater.from(getContext()).inflate(ResourceIdsGroupG.dialog_ratio, null);
        view.findViewById(ResourceIds2.btn_cancel).setOnClickListener(this);
        view.findViewById(ResourceIds2.btn_confirm).setOnClickListener(this);
        left = (AppCompatEditText) view.findViewById(ResourceIds2.edit_width);
        right = (AppCompatEditText) view.findViewById(ResourceIds2.edit_height);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        ratioError = (AppCompatTextView) view.findViewById(ResourceIds2.text_ratio_error);
        left.setText(String.valueOf(entity.getWidth()));
        right.setText(String.valueOf(entity.getHeight()));
        // The error text starts hidden and appears only after a failed confirm.
        ratioError.setVisibility(View.GONE);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                left.setSelection(left.getText().length());
                KeyboardUtils.showSoftInput(left, activity);
            }
        }, 300);
        return view;
    }

}
