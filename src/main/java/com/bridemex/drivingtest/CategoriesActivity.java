/*
 * Lists categories and opens a practice run. onCreate binds CategoryAdapter to the categories
 * field. onResume replaces that field with a fresh list and notifies the adapter, which reads the
 * field on every call, so the new list shows. A click fills the shared AppHelper.tests list with
 * the category's questions and then starts TestActivity, so the list is ready before the test
 * opens.
 */
package com.bridemex.drivingtest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridemex.drivingtest.ui.AppProgressBar;
import com.bridemex.drivingtest.v.ContentRepository;
import com.bridemex.drivingtest.v.Permission;
import com.bridemex.drivingtest.v.Question;
import com.bridemex.motorcycleusafreemium.R;

import java.util.ArrayList;

/**
 * Practice: lists the current permission's categories with their question total and score; a
 * chosen category's questions open in TestActivity in practice mode (2).
 */
public class CategoriesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Starts empty so the adapter has no rows between onCreate and the first onResume.
     */
    ArrayList<Permission> categories = new ArrayList<Permission>();
    CategoryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_categories);
        setTitle(getString(R.string.test_practice_title));

        ListView list = (ListView) findViewById(R.id.categories_list);
        adapter = new CategoryAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every return, since a finished practice changes the scores.
        ArrayList<Permission> loaded = ContentRepository.getCategories(AppHelper.currentPermission);
        // A null result shows an empty list rather than failing in getCount.
        categories = loaded != null ? loaded : new ArrayList<Permission>();
        ContentRepository.computeScores(AppHelper.currentPermission, categories);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SoundPlayer.playSound(R.raw.click, this);

        // The shared list is reused: it is cleared so no question of an earlier run stays, or it
        // is made on first use.
        if (AppHelper.tests != null)
            AppHelper.tests.clear();
        else
            AppHelper.tests = new ArrayList<Question>();
        ContentRepository.loadQuestions(categories.get(position), 0, AppHelper.tests);
        // A category with no questions opens nothing, though the click sound has already played.
        if (AppHelper.tests.isEmpty())
            return;

        Intent intent = new Intent(this, TestActivity.class);
        intent.putExtra("Mode", 2);
        intent.putExtra("Question", 0);
        startActivity(intent);
    }

    private class CategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CategoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused, so every field below is set again for the new position.
            if (view == null)
                view = inflater.inflate(R.layout.row_stat, parent, false);

            Permission category = categories.get(position);
            TextView title = (TextView) view.findViewById(R.id.statsTitle);
            ImageView icon = (ImageView) view.findViewById(R.id.stats_icon);
            AppProgressBar progress = (AppProgressBar) view.findViewById(R.id.stats_progress);

            // E.g. name "Signs" with total 25 shows "Signs (25)". The cast below drops any
            // fraction, so a score of 87.9 shows as 87.
            title.setText(String.format("%s (%d)", category.name, category.total));
            progress.setProgress((int) category.score);

            // The icon is a drawable name, with or without a file extension.
            String name = category.icon != null ? category.icon.replaceFirst("\\..*$", "") : "";
            int iconId = getResources().getIdentifier(name, "drawable", getPackageName());
            // getIdentifier returns 0 when no drawable has that name. The image is then cleared,
            // so a recycled row does not keep another category's icon.
            if (iconId != 0)
                icon.setImageResource(iconId);
            else
                icon.setImageBitmap(null);

            return view;
        }
    }
}
