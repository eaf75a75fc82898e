/*
 * Tab fragment showing per-category statistics for the current permission. Once the activity
 * exists, it loads the categories from ContentRepository, has the scores computed for that same
 * list and publishes the list in a static field. It then hands the list to a private adapter. The
 * adapter renders each category as a title, a progress bar and an icon looked up by name among the
 * app's drawables.
 */
package com.bridemex.drivingtest;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridemex.drivingtest.ui.AppProgressBar;
import com.bridemex.drivingtest.v.ContentRepository;
import com.bridemex.drivingtest.v.Permission;
import com.bridemex.motorcycleusafreemium.R;

import java.util.ArrayList;

public class StatsFragment extends Fragment
{
    /**
     * Public and static, and replaced with a fresh list each time onActivityCreated runs.
     */
    public static ArrayList<Permission> statsList;

    StatsAdapter statsAdapter;
    ListView statsListView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The view inflated in onCreateView exists by this point, so the list view can be found
        // inside it.
        View currentView = getView();

        statsList = ContentRepository.getCategories(AppHelper.currentPermission);

        // Runs on the list just loaded, before the adapter reads each category's score.
        ContentRepository.computeScores(AppHelper.currentPermission, statsList);

        statsListView = (ListView) currentView.findViewById(R.id.listaStats);
        statsAdapter = new StatsAdapter(getContext(), statsList);
        statsListView.setAdapter(statsAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.category_stats_tab, container, false);
    }

    private class StatsAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private ArrayList<Permission> items;

        public StatsAdapter(Context context, ArrayList<Permission> items)
        {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        @Override
        public int getCount()
        {
            return items != null ? items.size() : 0;
        }

        @Override
        public String getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * The icon name loses everything from its first dot, so "helmet.png" looks up the drawable
         * "helmet". When no drawable matches, the bitmap is cleared so that a recycled row does
         * not keep the previous category's icon.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Permission permission = items.get(position);

            // Rows are inflated without a parent and reused when the list passes one back.
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.row_stat, null);

            TextView title = (TextView) convertView.findViewById(R.id.statsTitle);
            ImageView icon = (ImageView) convertView.findViewById(R.id.stats_icon);
            AppProgressBar progress = (AppProgressBar) convertView.findViewById(R.id.stats_progress);

            title.setText(items.get(position).name);
            // If the score carries a fraction, the cast drops it, so 87.9 shows as 87.
            progress.setProgress((int)permission.score);

            // Get Resource Name without the file extension
            String extlessIcon = permission.icon.substring(0, permission.icon
                    .indexOf("."));

            // Get Resouce Id given the resource name string
            int iconResourceId = StatsFragment.this.getResources()
                    .getIdentifier(extlessIcon, "drawable",
                            StatsFragment.this.getContext().getPackageName());

            // No drawable with that name
            if (iconResourceId != 0)
                icon.setImageResource(iconResourceId);
            else
                icon.setImageBitmap(null);

            return convertView;
        }
    }
}
