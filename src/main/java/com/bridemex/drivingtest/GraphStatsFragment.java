/*
 * Shows the test history for the current permission: a graph with one item per stored result,
 * labelled by its wrong-answer count, plus the counts of tests taken and passed and the pass
 * percentage. onCreateView inflates the layout and onActivityCreated fills it, so the view must
 * exist before any data is bound. Each rebuild of the view adds a new GraphView to the freshly
 * inflated container.
 */
package com.bridemex.drivingtest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridemex.drivingtest.v.ContentRepository;
import com.bridemex.drivingtest.v.TestStats;
import com.bridemex.motorcycleusafreemium.R;

import java.util.ArrayList;

public class GraphStatsFragment extends Fragment {

    public ArrayList<GraphItem> graphItems = new ArrayList<GraphItem>();
    public LinearLayout graphContainer;
    public GraphView graphView;

    public GraphStatsFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        View view = getView();
        graphContainer = (LinearLayout) view.findViewById(R.id.TestGraph);

        // Stats are fetched per permission code, so choosing another permission changes what
        // appears here.
        TestStats stats = ContentRepository.getTestStats(AppHelper.currentPermission);

        // The fragment outlives its view, so a rebuilt view starts from an empty list.
        graphItems.clear();
        for (int i = 0; i < stats.results.size(); i++) {
            GraphItem item = new GraphItem(String.valueOf(stats.results.get(i).wrong));
            graphItems.add(item);
        }
        // An empty history still gets an empty graph; the dialog only tells the user that no
        // progress exists.
        if (stats.results.size() == 0) {
            AppHelper.showDialog(getActivity(),getString(R.string.attention),
                    getString(R.string.no_progress),
                    getString(R.string.ok));
        }
        graphView = new GraphView(getContext(), graphItems, "", 0, true);
        graphContainer.addView(graphView);

        TextView lbl = (TextView) view.findViewById(R.id.lbl_test_taken);
        lbl.setText(String.valueOf(stats.total));
        lbl = (TextView) view.findViewById(R.id.lbl_test_passed);
        lbl.setText(String.valueOf(stats.passed));
        lbl = (TextView) view.findViewById(R.id.lbl_percent_passed);
        // One decimal and a literal percent sign, so 66.666 shows as 66.7%; the decimal mark
        // follows the default locale.
        lbl.setText(String.format("%.1f%%", stats.percentage));
    }

    // Inflates the stats tab layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.graph_stats_tab, container, false);
        return v;
    }

}
