/*
 * List adapter that shows a list of questions as AnswerRowView rows, binding each one with mode 0.
 */
package com.bridemex.drivingtest;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bridemex.drivingtest.ui.AnswerRowView;
import com.bridemex.drivingtest.v.Question;
import com.bridemex.motorcycleusafreemium.R;

import java.util.ArrayList;

public class QuestionAdapter extends ArrayAdapter<Object> {

    Context context;
    ArrayList<Question> questions;
    private int count;


    public QuestionAdapter(Activity parent) {
        super(parent, R.layout.row_question);
        context = parent;
    }

    public void setQuestions(ArrayList<Question> questions) {
        this.questions = questions;
        // The size is cached here, so getCount only reflects changes made through setQuestions; a
        // null list shows as empty.
        count = questions != null ? questions.size() : 0;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        AnswerRowView itemView;
        // Recycled views are reused as they are, which relies on every row in this list being an
        // AnswerRowView.
        if (view == null) {
            itemView = new AnswerRowView(context);
        } else {
            itemView = (AnswerRowView) view;
        }
        itemView.bind(questions.get(index), 0);
        return itemView;
    }
}
