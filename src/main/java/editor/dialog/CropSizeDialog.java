/*
 * Lets the user type an exact crop width and height for a CropView. The size must stay between the
 * view's getMinSize result and the maximum read when the dialog was built. The constructor records
 * the view's maximum and current crop size, and onCreateView puts the current size into two edit
 * fields. Those fields are linked by text watchers, so while the view reports a nonzero ratio,
 * editing one field recomputes the other. Confirm parses both fields and either shows a toast
 * naming the broken range or passes the pair to OnSizeSetListener and dismisses.
 */
package editor.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.photoeditor.base.BaseActivity;
import com.lfj.crop.CropView;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;
import app.ids.StringIds;

import app.core.AppConfig;
import util.RoundDrawables;

import util.DensityUtils;
import util.KeyboardUtils;
import util.ToastUtils;

public class CropSizeDialog extends BaseDialogFragment implements View.OnClickListener {

    private CropView ratio;
    private AppCompatEditText left;
    private AppCompatEditText right;
    private OnSizeSetListener listener;
    /**
     * Read once in the constructor, so later changes to the view's maximum size are not seen by
     * the range checks in onClick.
     */
    private int maxWidth, maxHeight;
    private int initWidth, initHeight;
    /**
     * Guards against ping-pong between the watchers: the width watcher's setText on the height
     * field fires the height watcher at once, and that watcher sees widthChanging true, so it does
     * not write back into the width field.
     */
    private boolean widthChanging;
    private boolean heightChanging;

    public CropSizeDialog(CropView ratio) {
        this.ratio = ratio;
        this.maxWidth = ratio.getMaxWidth();
        this.maxHeight = ratio.getMaxHeight();
        this.initWidth = ratio.getCropWidth();
        this.initHeight = ratio.getCropHeight();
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
    public void dismiss() {
        // The soft keyboard is hidden through the width field before the dialog goes away.
        KeyboardUtils.hideSoftInput(left, activity);
        super.dismiss();
    }

    public interface OnSizeSetListener {

        void onSizeSet(int width, int height);
    }

    public void setOnSizeSetListener(OnSizeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.edit_width) {
            // The cursor moves to the end of the text before the keyboard opens, so typing appends
            // to the current number.
            left.setSelection(left.getText().length());
            KeyboardUtils.showSoftInput(left, activity);
        } else if (id == ResourceIds2.edit_height) {
            right.setSelection(right.getText().length());
            KeyboardUtils.showSoftInput(right, activity);
        } else if (id == ResourceIds2.btn_cancel) {
            dismiss();
        } else if (id == ResourceIds2.btn_confirm) {
            int width = 0, height = 0;
            // A field that cannot be parsed leaves its value at 0. The height is not parsed at all
            // if the width fails. The zero then goes through the same range check below.
            try {
                width = Integer.parseInt(left.getText().toString());
                height = Integer.parseInt(right.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Index 0 is taken as the minimum width and index 1 as the minimum height.
            int[] minSize = ratio.getMinSize();
            int minWidth = minSize[0];
            int minHeight = minSize[1];
            // Width is checked first, so only one toast appears; with a minimum of 50 and a
            // maximum of 4000 the placeholder text is "50~4000".
            if (width > maxWidth || width < minWidth) {
                ToastUtils.show(activity, ((BaseActivity) activity).getString(StringIds.crop_width_range, minWidth + "~" + maxWidth));
            } else if (height > maxHeight || height < minHeight) {
                ToastUtils.show(activity, ((BaseActivity) activity).getString(StringIds.crop_height_range, minHeight + "~" + maxHeight));
            } else {
                // The listener is optional; a valid size dismisses the dialog either way.
                if (listener != null) {
                    listener.onSizeSet(width, height);
                }
                dismiss();
            }


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(ResourceIdsGroupG.dialog_crop_size, null);
        left = (AppCompatEditText) view.findViewById(ResourceIds2.edit_width);
        right = (AppCompatEditText) view.findViewById(ResourceIds2.edit_height);
        // The fields are filled before the watchers are attached, so the starting values are shown
        // as-is without recomputing the partner field.
        left.setText(String.valueOf(initWidth));
        right.setText(String.valueOf(initHeight));
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        left.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                widthChanging = true;
                String str = s.toString().trim();
                // Clearing the field is treated as 0, so the partner field becomes 0 instead of
                // parsing an empty string.
                if (str.isEmpty()) str = "0";
                float x1 = ratio.getRatio();
                // With a ratio of 0 the two fields are independent. The heightChanging check skips
                // this when the edit was itself caused by the height watcher.
                if (!AppConfig.floatEquals(x1, 0.0f) && !heightChanging) {
                    // Height is the width divided by the ratio, rounded half up: width 301 at
                    // ratio 1.5 gives 200.67 + 0.5, truncated to 201.
                    int height = (int) (Integer.parseInt(str) / x1 + 0.5f);
                    right.setText(String.valueOf(height));
                }
                widthChanging = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        right.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                heightChanging = true;
                String str = s.toString().trim();
                if (str.isEmpty()) str = "0";
                float x1 = ratio.getRatio();
                if (!AppConfig.floatEquals(x1, 0.0f) && !widthChanging) {
                    // Width is the height times the ratio, rounded half up: height 201 at ratio
                    // 1.5 gives 301.5 + 0.5, which is 302.
                    int width = (int) (Integer.parseInt(str) * x1 + 0.5f);
                    left.setText(String.valueOf(width));
                }
                heightChanging = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        view.findViewById(ResourceIds2.btn_cancel).setOnClickListener(this);
        view.findViewById(ResourceIds2.btn_confirm).setOnClickListener(this);
        // After 300 ms the width field gets its cursor at the end and the keyboard opens, the same
        // as tapping the field.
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
