/*
 * Draws the graph from top to bottom in bands: an optional title line, an optional values line,
 * the bars, the baseline and a row of bar numbers. The constructor fixes the items, the scale and
 * the paints. onMeasure picks the height, and onDraw works out the layout from the current size on
 * each draw. The items list is kept by reference, so changes to it show on the next draw.
 */
package com.bridemex.drivingtest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.bridemex.motorcycleusafreemium.R;

import java.util.ArrayList;

/**
 * A bar graph with one bar per item, in order, each labelled with its number (1, 2, ...) below
 * and, when showValues is set, its text above. maxValue is the value of a full-height bar; 0
 * scales to the largest item.
 */
public class GraphView extends View {
    private ArrayList<GraphItem> items;
    private String title;
    private int maxValue;
    private boolean showValues;
    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    public GraphView(Context context, ArrayList<GraphItem> items, String title, int maxValue, boolean showValues) {
        super(context);
        this.items = items;
        this.title = title;
        this.maxValue = maxValue;
        this.showValues = showValues;
        density = getResources().getDisplayMetrics().density;
        barPaint.setColor(getResources().getColor(R.color.graph_bar));
        textPaint.setColor(getResources().getColor(R.color.graph_text));
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fills the space it is given; inside a scrolling parent it takes 200dp.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (200 * density) : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each text band is 1.5 text heights. With density 2 the text is 24px and a band is 36px,
        // reserved above the bars and below the baseline.
        float line = textPaint.getTextSize() * 1.5f;
        float top = getPaddingTop() + line;
        float bottom = getHeight() - getPaddingBottom() - line;
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingRight() - left;

        if (title != null && title.length() > 0)
            canvas.drawText(title, left + width / 2, getPaddingTop() + textPaint.getTextSize(), textPaint);
        // Values sit above their bars, so a full-height bar needs a second band for its text.
        if (showValues)
            top += line;
        canvas.drawLine(left, bottom, left + width, bottom, textPaint);
        // The baseline is drawn even when there are no items or the view is too short for bars.
        if (items.isEmpty() || bottom <= top)
            return;

        // E.g. maxValue 0 with values 3, 7 and 5 scales to 7. If all values are 0 or below, max
        // becomes 1, so the division below is never by zero.
        float max = maxValue;
        if (max <= 0)
            for (GraphItem item : items)
                max = Math.max(max, item.value);
        if (max <= 0)
            max = 1;

        // E.g. width 300 and 10 items give a slot of 30 and a gap of min(7.5, 4dp). At density 1
        // each bar is 22 wide with 4 on each side.
        float slot = width / items.size();
        float gap = Math.min(slot / 4, 4 * density);
        for (int i = 0; i < items.size(); ++i) {
            GraphItem item = items.get(i);
            float x = left + i * slot;
            // Values above max are clamped to full height. With 164px of bar space, a value of 5
            // with max 10 rises 82px.
            float barTop = bottom - (bottom - top) * Math.min(item.value, max) / max;
            canvas.drawRect(x + gap, barTop, x + slot - gap, bottom, barPaint);
            canvas.drawText(String.valueOf(i + 1), x + slot / 2, bottom + textPaint.getTextSize() * 1.2f, textPaint);
            if (showValues)
                canvas.drawText(item.text, x + slot / 2, barTop - textPaint.getTextSize() * 0.4f, textPaint);
        }
    }
}
