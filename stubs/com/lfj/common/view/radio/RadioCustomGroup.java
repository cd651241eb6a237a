// Stand-in for the maker's shared view library (com.lfj, not served): a plain working version of it.
package com.lfj.common.view.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import radio.CheckableGroup;
import radio.OnModeChangedListener;

/**
 * A row of tabs of which one is checked: tapping another child checks it, marks it checked (or
 * selected, for a child that is not Checkable), unmarks the others and tells the listener. After
 * inflation the child marked checked or selected in the layout is the checked one, else the first.
 */
public class RadioCustomGroup extends LinearLayout implements CheckableGroup {

    private int checkedId = View.NO_ID;
    private OnModeChangedListener onCheckedChangeListener;

    public RadioCustomGroup(Context context) {
        super(context);
    }

    public RadioCustomGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnModeChangedListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public int getCheckedId() {
        return checkedId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount() && checkedId == View.NO_ID; i++) {
            View child = getChildAt(i);
            if (child.isSelected() || (child instanceof Checkable && ((Checkable) child).isChecked())) {
                checkedId = child.getId();
            }
        }
        if (checkedId == View.NO_ID && getChildCount() > 0) {
            checkedId = getChildAt(0).getId();
        }
        updateChildren();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                check(view.getId());
            }
        });
    }

    private void check(int id) {
        if (id == checkedId) {
            updateChildren();
            return;
        }
        checkedId = id;
        updateChildren();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onModeChanged(this, id);
        }
    }

    private void updateChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean checked = child.getId() == checkedId;
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else {
                child.setSelected(checked);
            }
        }
    }
}
