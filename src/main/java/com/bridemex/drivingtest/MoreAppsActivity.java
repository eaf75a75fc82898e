/*
 * Lists other apps from three string-array resources read in parallel by list position: icon
 * drawable names, display names and store package names. Icons are resolved from their names each
 * time a row is bound, and tapping a row closes this screen and opens the store page for that
 * package.
 */
package com.bridemex.drivingtest;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridemex.motorcycleusafreemium.R;

public class MoreAppsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * getCount uses appNames.length, so appIcons and appPackages need at least as many entries, in
     * the same order.
     */
    String[] appIcons, appNames, appPackages;
    AppAdapter adapter;
    ListView appList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moreapps);

        appIcons = getResources().getStringArray(R.array.more_app_icons);
        appNames = getResources().getStringArray(R.array.more_app_names);
        appPackages = getResources().getStringArray(R.array.more_app_packages);

        appList = (ListView) findViewById(R.id.AppList);
        appList.setOnItemClickListener(this);

        adapter = new AppAdapter();
        appList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // finish only marks the activity to close, so the sound and startActivity below still run
        // from it.
        finish();
        String url = "market://details?id=" + appPackages[position];

        SoundPlayer.playSound(R.raw.click, this);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private class AppAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public AppAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public String getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return appNames.length;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Recycled rows are reused; icon and title are overwritten for each position.
            if (view == null)
                view = inflater.inflate(R.layout.row_index, parent, false);

            ImageView iconView = (ImageView) view.findViewById(R.id.imageTopic);
            Resources resources = getResources();
            // Looks up the drawable by its resource name in this package at run time, e.g.
            // "icon_a" gives the id of R.drawable.icon_a; getIdentifier returns 0 when no such
            // drawable exists.
            int id = resources.getIdentifier(appIcons[position], "drawable", getPackageName());
            iconView.setImageResource(id);

            ((TextView) view.findViewById(R.id.titleTopic)).setText(appNames[position]);

            return view;
        }

    }

    /**
     * These lifecycle overrides only call through to the superclass and change no behaviour.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
