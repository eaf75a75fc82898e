package com.bridemex.drivingtest.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar from 0 to 100, as the stats rows show a category's score.
 */
public class AppProgressBar extends ProgressBar {

    public AppProgressBar(Context context) {
        this(context, null);
    }

    public AppProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
    }
}
