/*
 * Tests the statistics screen reached from home: the mock-test tab, the per-topic tab, and the
 * reset entry in Settings. setUp starts home once per test and keeps it in a field for the
 * helpers. finishMock and finish produce results without stepping through questions: they mark
 * answers directly in AppHelper.tests and start TestResultActivity with a Mode extra, 1 for mock
 * and 2 for practice. openStats resets ShadowDialog first, so dialog checks see only what the
 * statistics screen shows, and page finds a tab's fragment by its type.
 */
package com.bridemex.drivingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceFragment;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridemex.drivingtest.v.Answer;
import com.bridemex.drivingtest.v.Question;
import com.bridemex.motorcycleusafreemium.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Statistics from main "Stats": finished mock tests, per-topic progress, and the reset in Settings. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    main home;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        home = AppTestSupport.startHome();
    }

    @Test
    public void testsTabShowsFinishedMockTests() {
        finishMock(8); // 2 wrong: passed
        finishMock(3); // 7 wrong: failed

        StatsActivity stats = openStats();
        TabLayout tabs = stats.findViewById(R.id.sliding_tabs);
        // Each tab has a custom view with a title and an icon.
        assertEquals(2, tabs.getTabCount());
        String[] titles = {"Tests", "Topics"};
        for (int i = 0; i < 2; i++) {
            android.view.View tab = tabs.getTabAt(i).getCustomView();
            assertEquals(titles[i], ((TextView) tab.findViewById(android.R.id.text1)).getText().toString());
            assertNotNull(((ImageView) tab.findViewById(android.R.id.icon)).getDrawable());
        }

        GraphStatsFragment graph = page(stats, GraphStatsFragment.class);
        assertEquals("2", text(graph, R.id.lbl_test_taken));
        assertEquals("1", text(graph, R.id.lbl_test_passed));
        // One pass out of two tests shows as 50.0%.
        assertEquals("50.0%", text(graph, R.id.lbl_percent_passed));
        assertEquals(2, graph.graphItems.size());
        // Each graph item shows that test's wrong count, in the order the tests were taken.
        assertEquals("2", graph.graphItems.get(0).text);
        assertEquals("7", graph.graphItems.get(1).text);
        assertTrue(graph.graphContainer.getChildAt(0) instanceof GraphView);
        // Because openStats cleared earlier dialogs, a null here means the stats screen showed no
        // notice.
        assertNull("no notice with stored tests", ShadowDialog.getLatestDialog());
        // Leaving the tab and coming back builds the view again, with the same entries.
        stats.getSupportFragmentManager().beginTransaction().detach(graph).commitNow();
        // commitNow runs each transaction at once, so the rebuilt view can be checked straight
        // after.
        stats.getSupportFragmentManager().beginTransaction().attach(graph).commitNow();
        assertEquals(2, graph.graphItems.size());
    }

    @Test
    public void topicsTabShowsPracticeScoresAndIcons() {
        home.findViewById(R.id.Bt_Practice).performClick();
        CategoriesActivity categories = AppTestSupport.startNext(home, CategoriesActivity.class);
        ListView topics = categories.findViewById(R.id.categories_list);
        // Row 0 is clicked without a row view, opening the first topic's ten questions.
        topics.performItemClick(null, 0, 0);
        TestActivity test = AppTestSupport.startNext(categories, TestActivity.class);
        assertEquals(10, AppHelper.tests.size());
        finish(test, 4, 2); // 4 of the topic's 10 right

        StatsFragment page = page(openStats(), StatsFragment.class);
        ListView list = page.getView().findViewById(R.id.listaStats);
        assertEquals(4, list.getAdapter().getCount());
        assertRow(list, 0, "Traffic signs and signals", 40);
        assertRow(list, 1, "Rules of the road", 0);
        // statsList is static, so changing a row's icon name to a missing file takes effect when
        // that row is rebuilt, leaving a drawable with no bitmap.
        StatsFragment.statsList.get(1).icon = "no_such_icon.png";
        ImageView icon = list.getAdapter().getView(1, null, list).findViewById(R.id.stats_icon);
        assertNull("no drawable: nothing shown", ((BitmapDrawable) icon.getDrawable()).getBitmap());
    }

    @Test
    public void resetInSettingsEmptiesBothTabs() {
        finishMock(8);
        home.findViewById(R.id.Bt_Settings).performClick();
        SettingsActivity settings = AppTestSupport.startNext(home, SettingsActivity.class);
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);

        // Answering No keeps the one stored mock test; Yes then clears both tabs.
        answerReset(prefs, "No");
        assertEquals("1", text(page(openStats(), GraphStatsFragment.class), R.id.lbl_test_taken));

        answerReset(prefs, "Yes");
        StatsActivity stats = openStats();
        GraphStatsFragment graph = page(stats, GraphStatsFragment.class);
        assertEquals("0", text(graph, R.id.lbl_test_taken));
        assertEquals("0", text(graph, R.id.lbl_test_passed));
        // Zero tests give 0.0%; the graph view is still added with no items, and a no_progress
        // notice is shown.
        assertEquals("0.0%", text(graph, R.id.lbl_percent_passed));
        assertTrue(graph.graphItems.isEmpty());
        assertTrue(graph.graphContainer.getChildAt(0) instanceof GraphView);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.no_progress), shadowOf(notice).getMessage().toString());
        ListView list = page(stats, StatsFragment.class).getView().findViewById(R.id.listaStats);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            assertEquals(0, ((ProgressBar) list.getAdapter().getView(i, null, list).findViewById(R.id.stats_progress)).getProgress());
    }

    /** Main "Mock test" with 10 questions, {@code right} of them answered right, then its result. */
    private void finishMock(int right) {
        home.findViewById(R.id.Bt_Mock).performClick();
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first entry of the size dialog starts a ten-question mock test; the dialogs shown at
        // its start are dismissed.
        sizes.getListView().performItemClick(null, 0, 0);
        TestActivity test = AppTestSupport.startNext(home, TestActivity.class);
        AppTestSupport.dismissDialogs();
        finish(test, right, 1);
    }

    /** Selects the right answers of the first {@code right} single-answer questions; the rest stay unanswered. */
    private void finish(TestActivity test, int right, int mode) {
        // right-- > 0 counts down only on single-answer questions, so right = 3 marks the first
        // three of them and skips multi-answer ones without using up the count.
        for (Question q : AppHelper.tests)
            if (!q.multipleAnswers && right-- > 0)
                for (Answer a : q.answers) a.selected = a.correct;
        // The test is finished and its result screen built directly with the Mode extra, not
        // through the test's own navigation.
        test.finish();
        Intent intent = new Intent(test, TestResultActivity.class).putExtra("Mode", mode);
        Robolectric.buildActivity(TestResultActivity.class, intent).setup();
        AppTestSupport.dismissDialogs();
    }

    private StatsActivity openStats() {
        // Clears dialogs from earlier steps so the stats screen's own notice can be checked alone.
        ShadowDialog.reset();
        home.findViewById(R.id.Bt_Stats).performClick();
        return AppTestSupport.startNext(home, StatsActivity.class);
    }

    private static <T> T page(StatsActivity stats, Class<T> type) {
        // Returns the first fragment of the wanted type and fails the test when the stats activity
        // has none.
        for (Object f : stats.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static String text(androidx.fragment.app.Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static void assertRow(ListView list, int i, String name, int progress) {
        android.view.View row = list.getAdapter().getView(i, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.statsTitle)).getText().toString());
        assertEquals(progress, ((ProgressBar) row.findViewById(R.id.stats_progress)).getProgress());
        assertNotNull(((ImageView) row.findViewById(R.id.stats_icon)).getDrawable());
    }

    /** Clicks Settings' "Reset scores" entry and answers its dialog with the button labelled {@code label}. */
    private static void answerReset(PreferenceFragment prefs, String label) {
        ShadowDialog.reset();
        ListView list = prefs.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) == prefs.findPreference("pref_key_reset_scores"))
                list.performItemClick(null, i, i);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks whichever of the positive and negative buttons carries the label; if neither
        // does, nothing is clicked and the dialog stays.
        for (int b : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE})
            if (dialog.getButton(b).getText().toString().equals(label)) dialog.getButton(b).performClick();
        AppTestSupport.idle();
    }
}
