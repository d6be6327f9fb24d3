package com.quatatro.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A row of choices of which one is checked: tapping a child checks it and tells the listener its index.
 * A checked child is selected (and checked, when it is Checkable).
 */
public class RadioContainer extends LinearLayout {

    public interface OnCheckedChangedListener {
        void onCheckedChanged(RadioContainer parent, View child, int index);
    }

    private OnCheckedChangedListener listener;
    private int checkedIndex = -1;

    public RadioContainer(Context context) {
        super(context);
    }

    public RadioContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            bindChild(getChildAt(i));
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        bindChild(child);
    }

    private void bindChild(View child) {
        child.setOnClickListener(v -> {
            int index = indexOfChild(v);
            if (index == checkedIndex) {
                return;
            }
            setChecked(index);
            if (listener != null) {
                listener.onCheckedChanged(this, v, index);
            }
        });
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Checks the child at index without telling the listener.
     */
    public void setChecked(int index) {
        checkedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == index);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(i == index);
            }
        }
    }
}
