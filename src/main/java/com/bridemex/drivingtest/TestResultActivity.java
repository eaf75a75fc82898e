/*
 * Results screen shown after a test or practice run. On a fresh start it scores the shared
 * question list from AppHelper.tests inside one database transaction, saves the stats for modes 1
 * and 3, and then fills either the mock summary or the practice summary. A tab strip filters the
 * answer list into all, wrong or right answers, and tapping a row reopens that question in
 * TestActivity. On recreation the mode, filter, questions and result figures are read back from
 * saved state, so the database is not touched again.
 */
package com.bridemex.drivingtest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridemex.drivingtest.ui.AnswerRowView;
import com.bridemex.drivingtest.ui.SimpleTabWidget;
import com.bridemex.drivingtest.v.ContentRepository;
import com.bridemex.drivingtest.v.Database;
import com.bridemex.drivingtest.v.Question;
import com.bridemex.drivingtest.v.TestResult;
import com.bridemex.motorcycleusafreemium.R;
import app.ads.InterstitialAds;

import java.util.ArrayList;

public class TestResultActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public ArrayList<Question> questions;
    TestResult testResult;
    ResultAdapter resultAdapter;
    /**
     * The filter is the selected tab: 0 for all, 1 for wrong answers, 2 for right answers.
     */
    int mode, filter;

    LinearLayout mockLayout;
    LinearLayout practiceLayout;
    TextView mockResultLabel;
    TextView mockPercentLabel;
    TextView mockQuestionsLabel;
    TextView practiceOkLabel;
    TextView practicePercentLabel;
    SimpleTabWidget tabWidget;
    ListView resultList;

    /**
     * Kept only in memory, so a recreated activity starts again at false.
     */
    boolean interstitialShown = false;

    private void updateResultViews() {
        TestResult r = testResult;

        // Modes 1 and 3 show the mock test layout, the rest the practice layout
        if (mode == 1 || mode == 3) {
            mockLayout.setVisibility(View.VISIBLE);
            practiceLayout.setVisibility(View.GONE);

            mockPercentLabel.setText(getString(R.string.correct_fmt, r.percentage));
            mockQuestionsLabel.setText(getString(R.string.result_test, r.correct, questions.size()));

            int socialMessage;

            // When TestSettings.selectedCount is 0, no pass or fail verdict is shown and the
            // neutral social message is chosen instead.
            if (TestSettings.selectedCount != 0) {
                mockResultLabel.setVisibility(View.VISIBLE);
                mockResultLabel
                        .setText(r.passed ? R.string.test_pass : R.string.test_fail);
                mockResultLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        r.passed ? R.drawable.ok_tick : R.drawable.bullet_cross_large, 0);

                socialMessage = r.passed ? R.string.social_test_pass : R.string.social_test_fail;
            } else  {
                socialMessage = R.string.social_test_result;
                mockResultLabel.setVisibility(View.GONE);
            }

            String shareMsg = getString(socialMessage , r.percentage, r.correct, questions.size());
        } else {
            practiceLayout.setVisibility(View.VISIBLE);
            mockLayout.setVisibility(View.GONE);

            practicePercentLabel.setText(getString(R.string.correct_fmt, r.percentage));
            practiceOkLabel.setText(getString(R.string.result_test, r.correct, questions.size()));

            String shareMsg = getString(R.string.social_practice, r.percentage, r.correct, questions.size());
        }
    }


    /**
     * Must run after questions is set, because its last step filters that list into the adapter.
     * The order in which tabs are added fixes the filter values: all is 0, wrong is 1, right is 2.
     */
    public void initViews() {
        practiceLayout = (LinearLayout) findViewById(R.id.result_practice_layout);
        practicePercentLabel = (TextView) findViewById(R.id.lblPercentPractice);
        practiceOkLabel = (TextView) findViewById(R.id.lblPracticeOK);

        mockLayout = (LinearLayout) findViewById(R.id.result_mock_layout);
        mockPercentLabel = (TextView) findViewById(R.id.lblPercent);
        mockQuestionsLabel = (TextView) findViewById(R.id.lblQuestionsMock);
        mockResultLabel = (TextView) findViewById(R.id.lblTestResult);

        tabWidget = (SimpleTabWidget) findViewById(R.id.tabs);
        tabWidget.setLayout(R.layout.app_tab_indicator);
        tabWidget.addTab(getString(R.string.tab_all));
        tabWidget.addTab(getString(R.string.tab_wrong));
        tabWidget.addTab(getString(R.string.tab_right));
        tabWidget.setOnTabChangedListener(new SimpleTabWidget.OnTabChangedListener() {
            @Override
            public void onTabChanged(int index) {
                filter = index;
                resultAdapter.applyFilter(index);
                // Scrolls back to the top of the newly filtered list.
                resultList.setSelection(0);
            }
        });

        resultList = (ListView) findViewById(R.id.listResult);
        resultList.setOnItemClickListener(this);

        resultAdapter = new ResultAdapter(this);
        resultList.setAdapter(resultAdapter);
        resultAdapter.applyFilter(filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout
        setContentView(R.layout.test_result);

        // Get arguments
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("Mode");
            // The restored list also replaces the shared AppHelper.tests, so other screens see the
            // same questions.
            AppHelper.tests = savedInstanceState.getParcelableArrayList("List_Questions");
            questions = AppHelper.tests;
            filter = savedInstanceState.getInt("filter");
            // The result is rebuilt field by field from the keys written in onSaveInstanceState
            // rather than evaluated again.
            testResult = new TestResult();
            testResult.correct = savedInstanceState.getInt("nCorrectas");
            testResult.wrong = savedInstanceState.getInt("nFallos");
            testResult.percentage = savedInstanceState.getFloat("score");
            testResult.passed = savedInstanceState.getBoolean("pass");
        } else {
            // Only the mode comes from the intent; the questions are taken from AppHelper.tests,
            // which must be filled before this activity starts.
            Bundle bundle = getIntent().getExtras();
            mode = bundle.getInt("Mode");
            questions  = AppHelper.tests;

            Database dbAdapter = ContentRepository.getDatabase();
            // Evaluation and the stats write share one transaction, which is committed below.
            dbAdapter.runRaw("BEGIN");

            // Compute results

            if (mode == 1 || mode == 3) {
                // Both branches evaluate the same way; only modes 1 and 3 also store the result
                // for the current permission.
                testResult = ContentRepository.evaluateTest(questions);
                ContentRepository.saveTestStats(AppHelper.currentPermission, testResult);
            } else {
                testResult = ContentRepository.evaluateTest(questions);
            }


            dbAdapter.runRaw("COMMIT");
            filter = 0;
        }

        // The views are bound first because updateResultViews writes straight into them.
        initViews();
        updateResultViews();

        main.setPromotionShown(this, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the filtered list. q.index is the question's place in the full
        // list, set by applyFilter, and that is the value TestActivity receives.
        Question q = resultAdapter.items.get(position);
        Intent intent = new Intent(this, TestActivity.class);
        intent.putExtra("Question", q.index);
        intent.putExtra("Mode", 0);
        startActivityForResult(intent, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, and the activity finishes only if the user confirms in the
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppHelper.showDialog(this, getString(R.string.exit), getString(R.string.exit_confirm), getString(R.string.no),
                    getString(R.string.yes), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Showing the interstitial is retried on every resume until InterstitialAds.show returns true.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Interstitial ad
        if (!interstitialShown)
            interstitialShown = InterstitialAds.show(getString(R.string.admob_interstitial_id), false);

    }

    /**
     * The keys match those read in onCreate, and onCreate assigns testResult in both of its
     * branches.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putInt("Mode", mode);
        bundle.putParcelableArrayList("List_Questions", questions);
        bundle.putInt("filter", filter);
        bundle.putInt("nCorrectas", testResult.correct);
        bundle.putInt("nFallos", testResult.wrong);
        bundle.putFloat("score", testResult.percentage);
        bundle.putBoolean("pass", testResult.passed);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Holds the filtered subset of the activity's questions list, rebuilt on every applyFilter
     * call.
     */
    private class ResultAdapter extends BaseAdapter {
        Context context;
        ArrayList<Question> items;

        public ResultAdapter(Context parent) {
            context = parent;
            items = new ArrayList<Question>();
        }

        /**
         * Example: for answers right, wrong, right, filter 1 keeps only the second question and
         * sets its index to 1. Filter 0 keeps all three, with indexes 0, 1 and 2.
         */
        public void applyFilter(int filter) {
            items.clear();

            for (int i = 0; i<questions.size(); ++i) {
                Question q = questions.get(i);
                if (
                        (filter == 2 && !q.answeredCorrectly)
                                || (filter == 1 && q.answeredCorrectly)
                ) continue;
                else  {
                    items.add(q);
                    // Recorded so that a tap on a filtered row can still name the question's
                    // position in the full list.
                    q.index = i;
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            AnswerRowView itemView;
            if (view == null) {
                itemView = new AnswerRowView(context);
            } else {
                itemView = (AnswerRowView) view;
            }
            // Rows here bind with mode 2, where QuestionAdapter uses 0.
            itemView.bind((Question) getItem(index), 2);
            return itemView;
        }
    }
}
