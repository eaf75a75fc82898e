package com.bridemex.drivingtest.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridemex.drivingtest.v.Question;
import com.bridemex.motorcycleusafreemium.R;

/**
 * A list row showing a question's text (layout row_question). Mode 0 is a search result, 1 the
 * question row at the top of a test, and 2 a result row marked right or wrong.
 */
public class AnswerRowView extends LinearLayout {
    private TextView textView;
    private ImageView icon;

    public AnswerRowView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.row_question, this, true);
        textView = (TextView) findViewById(R.id.LST_TITLE_QUESTION);
        icon = (ImageView) findViewById(R.id.LST_ICON_CORRECT);
    }

    public void bind(Question question, int mode) {
        textView.setText(question.text);
        textView.setTypeface(mode == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        if (mode == 2) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(question.answeredCorrectly ? R.drawable.lst_correct : R.drawable.lst_wrong);
        } else {
            icon.setVisibility(View.GONE);
        }
    }
}
