/*
 * Tabs are added one by one, and each is given its index when it is created. A click selects that
 * index and then notifies the listener. The selected index is saved with the view state and
 * restored through select, which does not call the listener.
 */
package com.bridemex.drivingtest.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equal tabs. Each tab inflates the layout given to setLayout, a TextView or a layout
 * holding one with id android.R.id.title; the chosen tab is marked selected. Tab 0 starts selected.
 */
public class SimpleTabWidget extends LinearLayout {

    public interface OnTabChangedListener {
        void onTabChanged(int index);
    }

    private int layout;
    private int current;
    private OnTabChangedListener listener;

    public SimpleTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Must be set before addTab, which inflates this layout for every tab.
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setOnTabChangedListener(OnTabChangedListener listener) {
        this.listener = listener;
    }

    public void addTab(String title) {
        View tab = LayoutInflater.from(getContext()).inflate(layout, this, false);
        // The root, or its android.R.id.title child, must be a TextView.
        TextView text = tab instanceof TextView ? (TextView) tab : (TextView) tab.findViewById(android.R.id.title);
        text.setText(title);

        // This is the child count before adding, so tabs are numbered 0, 1, ... in the order they
        // are added.
        final int index = getChildCount();
        tab.setSelected(index == current);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
                if (listener != null)
                    listener.onTabChanged(index);
            }
        });
        // Width 0 with weight 1 gives every tab an equal share of the row.
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private void select(int index) {
        current = index;
        for (int i = 0; i < getChildCount(); ++i)
            getChildAt(i).setSelected(i == index);
    }

    // The chosen tab survives recreation, as the activity's own filter does.
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putInt("current", current);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        // Only tabs already added are marked, and the framework saves this state only for a view
        // with an id.
        select(bundle.getInt("current"));
    }
}
