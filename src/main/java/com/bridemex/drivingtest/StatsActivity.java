/*
 * Shows statistics in two swipeable tabs, test results and per-topic stats, each tab given a
 * custom layout, title and icon. When AppHelper.generateFakeStats is set, it also seeds the
 * repository with made-up test results once.
 */
package com.bridemex.drivingtest;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bridemex.drivingtest.v.ContentRepository;
import com.bridemex.drivingtest.v.TestResult;
import com.bridemex.motorcycleusafreemium.R;

public class StatsActivity extends BaseActivity {

	/**
	 * Parallel arrays indexed by tab position; getItem switches on the title id to pick the
	 * fragment for that position.
	 */
	static int[] tabTitles = { R.string.tab_tests, R.string.tab_topics };
	static int[] tabIcons = { R.drawable.tab_tests, R.drawable.tab_topics };

    static class TabsAdapter extends androidx.fragment.app.FragmentPagerAdapter {

		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int i) {
			switch (tabTitles[i]) {
			case R.string.tab_tests:
				return new GraphStatsFragment();
			case R.string.tab_topics:
				return new StatsFragment();
			default:
				// Any title id not listed yields null.
				return null;
			}
		}

	}

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats);

        ViewPager vp = (ViewPager)findViewById(R.id.viewpager);
        vp.setAdapter(new TabsAdapter(getSupportFragmentManager()));

        TabLayout vtabs = (TabLayout)findViewById(R.id.sliding_tabs);
        vtabs.setupWithViewPager(vp);

        // The tabs are created from the pager's adapter, so their count equals tabTitles.length
        // and index i matches both arrays.
        for(int i=0; i<vtabs.getTabCount(); i++){
            TabLayout.Tab tab = vtabs.getTabAt(i);
            if(tab != null){
                tab.setCustomView(R.layout.app_tab_layout);
                tab.setText(getString(tabTitles[i]));
                tab.setIcon(tabIcons[i]);
            }
        }

        // Generates fake results for testing
        if (AppHelper.generateFakeStats) {
            // Cleared first, so the fake results are written only once each time the flag is set.
            AppHelper.generateFakeStats = false;
            TestResult result = new TestResult();

            for(int k=0; k<10; k++) {
                double spread = k + 5;
                // correct ends up as (int)(spread + random * spread): 5 to 9 when k is 0, rising
                // to 14 to 27 when k is 9, and wrong is questionCount minus that.
                result.wrong = TestSettings.questionCount - (int)(spread + Math.random() * spread);
                result.correct = TestSettings.questionCount - result.wrong;
                result.passed = result.wrong <= 5;
                ContentRepository.saveTestStats(AppHelper.currentPermission, result);
            }
            for(int k=0; k<8; k++) {
                // random is in [0, 1), so wrong is 5 to 10 and only a 5 counts as passed.
                result.wrong = (int)(10.0 - Math.random() * 5.0);
                result.correct = TestSettings.questionCount - result.wrong;
                result.passed = result.wrong <= 5;
                ContentRepository.saveTestStats(AppHelper.currentPermission, result);
            }
        }

    }

}
