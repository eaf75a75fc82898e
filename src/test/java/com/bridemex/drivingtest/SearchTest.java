/*
 * Tests the search screen and the ContentRepository queries beneath search and practice. search
 * sets the topic and filter spinners, presses search, then polls while the progress dialog shows,
 * idling the main looper so results produced off it can reach the screen. The query tests call
 * queryQuestions with a permission code, category, text, limit and pending mode, while
 * selectQuestions spreads a requested count over the selected categories into AppHelper.tests and
 * updates each category's count.
 */
package com.bridemex.drivingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.bridemex.drivingtest.v.ContentRepository;
import com.bridemex.drivingtest.v.Permission;
import com.bridemex.drivingtest.v.Question;
import com.bridemex.motorcycleusafreemium.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** Search by topic and filter, and the question queries under it and under the practice. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    private static void search(SearchActivity search, int topic, int filter) throws InterruptedException {
        ((Spinner) search.findViewById(R.id.topic_spinner)).setSelection(topic);
        ((Spinner) search.findViewById(R.id.filter_spinner)).setSelection(filter);
        search.findViewById(R.id.btSearchQ).performClick();
        // At most 500 rounds of 10 ms, about five seconds; if the dialog is still up the method
        // returns anyway and the assertions after it fail.
        for (int i = 0; i < 500 && search.progressDialog.isShowing(); i++) {
            Thread.sleep(10);
            AppTestSupport.idle();
        }
    }

    @Test
    public void searchShowsCountNoticeAndOpensReview() throws InterruptedException {
        main home = AppTestSupport.startHome();
        home.findViewById(R.id.Bt_Search).performClick();
        SearchActivity search = AppTestSupport.startNext(home, SearchActivity.class);
        TextView count = search.findViewById(R.id.search_result_text);
        ListView list = search.findViewById(R.id.QuestResults);

        search(search, 1, 0);
        // Topic 1 with filter 0 finds all ten questions and reports the count.
        assertEquals("10 questions found", count.getText().toString());
        assertEquals(10, list.getAdapter().getCount());

        search(search, 1, 1);
        // Filter 1 finds nothing here: the count text is cleared, the list empties and a
        // no-results dialog is shown.
        assertEquals("", count.getText().toString());
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(search.getString(R.string.no_search_results),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Dismissed so the following search starts without this dialog open.
        AppTestSupport.dismissDialogs();

        // Filter 2 lists the ten again; clicking the third opens the review on it, and that
        // question belongs to category 2.
        search(search, 1, 2);
        assertEquals(10, list.getAdapter().getCount());
        Question third = search.results.get(2);
        PracticeTest.clickRow(list, 2);
        TestActivity review = AppTestSupport.startNext(search, TestActivity.class);
        assertEquals(0, review.mode);
        assertEquals(third.text, review.questions.get(review.questionIndex).text);
        assertEquals(2, third.category);
    }

    /**
     * Fills a list through queryQuestions, with the fifth argument always 0, and returns only the
     * ids so results compare as short strings.
     */
    private static ArrayList<Integer> query(String perm, Permission category, String text, int limit, int pending) {
        ArrayList<Question> found = new ArrayList<>();
        ContentRepository.queryQuestions(perm, category, text, limit, 0, found, pending);
        ArrayList<Integer> ids = new ArrayList<>();
        for (Question q : found) ids.add(q.id);
        return ids;
    }

    @Test
    public void queryQuestionsFilters() {
        main home = AppTestSupport.startHome();
        // Category index 1 of permission M, the one queried below.
        Permission rules = ContentRepository.getCategories("M").get(1);
        // Limit 0 returns every match, 10 here, while limit 3 cuts the result to 3; MA has 6 in
        // the same category and M has 40 with no category.
        assertEquals(10, query("M", rules, null, 0, 0).size());
        assertEquals(6, query("MA", rules, null, 0, 0).size());
        assertEquals(3, query("M", rules, null, 3, 0).size());
        assertEquals(40, query("M", null, null, 0, 0).size());
        // The text filter matches one question each, including a term with an apostrophe.
        assertEquals("[16]", query("M", null, "helmet", 0, 0).toString());
        assertEquals("[36]", query("M", null, "tire's", 0, 0).toString());

        ArrayList<Question> two = new ArrayList<>();
        ContentRepository.queryQuestions("M", rules, null, 2, 0, two, 0);
        // The first question gets every correct answer selected and recordAnswer returns true for
        // it; the second is recorded with nothing selected.
        for (com.bridemex.drivingtest.v.Answer a : two.get(0).answers) a.selected = a.correct;
        assertTrue(ContentRepository.recordAnswer(two.get(0)));
        ContentRepository.recordAnswer(two.get(1));
        // Pending mode 1 returns just the second, recorded-but-wrong question; mode 2 returns the
        // 8 of 10 that were never recorded.
        assertEquals("[" + two.get(1).id + "]", query("M", rules, null, 0, 1).toString());
        ArrayList<Integer> unanswered = query("M", rules, null, 0, 2);
        assertEquals(8, unanswered.size());
        assertTrue(!unanswered.contains(two.get(0).id) && !unanswered.contains(two.get(1).id));

        // A registered purchase is found when home starts again, giving pro state 1 and four more
        // questions: 44 in all, and 46 also matches helmet.
        BillingClient.registerPurchaseForTest(home.getString(R.string.sku_pro_upgrade));
        AppTestSupport.startHome();    // its purchase query finds the full version
        assertEquals(1, AppHelper.getProState());
        assertEquals(44, query("M", null, null, 0, 0).size());
        assertEquals("[16, 46]", query("M", null, "helmet", 0, 0).toString());
    }

    @Test
    public void selectQuestionsSharesCountWithinTotals() throws InterruptedException {
        AppTestSupport.startHome();
        ArrayList<Permission> cats = ContentRepository.getCategories("MA");
        for (Permission p : cats) p.selected = true;
        // Nine questions are split 4 and 5 over the two categories and listed category by
        // category, so index 3 is the last of category 1 and index 4 the first of category 2.
        ContentRepository.selectQuestions(cats, "MA", 9, false);
        assertEquals(4, cats.get(0).count);
        assertEquals(5, cats.get(1).count);
        assertEquals(9, AppHelper.tests.size());
        assertEquals(1, AppHelper.tests.get(3).category);
        assertEquals(2, AppHelper.tests.get(4).category);

        cats.get(0).selected = false;
        // With the first category deselected it gets 0, and passing true adds 3 to the existing 9
        // for 12; passing false with 2 replaces the list.
        ContentRepository.selectQuestions(cats, "MA", 3, true);
        assertEquals(0, cats.get(0).count);
        assertEquals(12, AppHelper.tests.size());
        ContentRepository.selectQuestions(cats, "MA", 2, false);
        assertEquals(2, AppHelper.tests.size());

        // More than the selected totals hold: all of them, then none selected gives none.
        for (int selected = 1; selected >= 0; selected--) {
            // Runs on a daemon thread joined for 10 seconds, so a selection that never returns
            // fails the test instead of hanging it; the first pass expects category 1's total, the
            // second none.
            Thread select = new Thread(() -> ContentRepository.selectQuestions(cats, "MA", 100, false));
            select.setDaemon(true);
            select.start();
            select.join(10000);
            assertFalse("returns", select.isAlive());
            assertEquals(selected * cats.get(1).total, AppHelper.tests.size());
            cats.get(1).selected = false;
        }
    }
}
