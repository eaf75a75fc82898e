package com.bridemex.drivingtest.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridemex.drivingtest.v.Answer;
import com.bridemex.drivingtest.v.Question;
import com.bridemex.drivingtest.v.UserAnswer;
import com.bridemex.motorcycleusafreemium.R;

/**
 * The typed-answer row of a multiple-answer question. Each answer text is a template in which
 * every blank holds its correct value between two '^', e.g. "Stop ^20^ feet before the line":
 * split on '^', even parts are text and odd parts the expected values. question.userAnswers holds
 * one UserAnswer per blank, in order, with that value as expected. Mode 0 takes the typed answers,
 * mode 1 shows them marked right or wrong (with the expected value after a wrong one), and mode 2
 * shows the expected values.
 */
public class QuestionHeaderView extends LinearLayout {

    public QuestionHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void bind(Question question, int mode) {
        removeAllViews();
        int blank = 0;
        for (Answer answer : question.answers) {
            String[] parts = answer.text.split("\\^", -1);
            for (int i = 0; i < parts.length; ++i) {
                String part = parts[i].trim();
                if (i % 2 == 0) {
                    if (part.length() > 0)
                        addView(createText(part));
                    continue;
                }

                UserAnswer userAnswer = blank < question.userAnswers.size() ? question.userAnswers.get(blank) : null;
                if (mode == 0) {
                    if (userAnswer == null) {
                        userAnswer = new UserAnswer("");
                        question.userAnswers.add(userAnswer);
                    }
                    userAnswer.expected = part;
                    addView(createInput(userAnswer));
                } else {
                    String typed = userAnswer != null && userAnswer.answer != null ? userAnswer.answer : "";
                    boolean right = mode == 2 || part.equals(typed);
                    TextView view = createText(mode == 2 || right ? part : String.format("%s (%s)", typed, part).trim());
                    view.setBackgroundResource(right ? R.drawable.greengradient : R.drawable.redgradient);
                    addView(view);
                }
                ++blank;
            }
        }
    }

    private TextView createText(String text) {
        TextView view = new TextView(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        return view;
    }

    private EditText createInput(final UserAnswer userAnswer) {
        EditText input = new EditText(getContext());
        input.setSingleLine(true);
        if (TextUtils.isDigitsOnly(userAnswer.expected))
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(userAnswer.answer);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, as the expected value is, since recordAnswer compares them exactly.
                userAnswer.answer = s.toString().trim();
            }
        });
        return input;
    }
}
