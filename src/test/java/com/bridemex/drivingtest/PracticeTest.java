/*
 * Robolectric tests that drive practice from the home screen through the category list and a
 * ten-question run, then check the result screen, its tabs and the review it opens.
 * practiseFirstCategory is the path both tests share: it opens the first category, picks the same
 * answer row for every question, presses next each time and returns the result activity that
 * follows. setUp calls AppTestSupport.reset before each test, so each test runs its own practice
 * from a fresh home screen. SearchTest also calls clickRow.
 */
package com.bridemex.drivingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ListView;
import android.widget.TextView;

import com.bridemex.drivingtest.v.Answer;
import com.bridemex.drivingtest.v.Question;
import com.bridemex.motorcycleusafreemium.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Practice by category, then the result screen and its review. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    /**
     * Casts the found view to TextView, so an absent id or a view of another type makes the test
     * throw rather than compare.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void clickRow(ListView list, int position) {
        // The row is built fresh with a null convertView, and the position is passed as both
        // position and id; idle then runs the work the click posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppTestSupport.idle();
    }

    /** Practices the first category, picking the first answer each time. */
    static TestResultActivity practiseFirstCategory() {
        main home = AppTestSupport.startHome();
        home.findViewById(R.id.Bt_Practice).performClick();
        CategoriesActivity categories = AppTestSupport.startNext(home, CategoriesActivity.class);
        ListView list = categories.findViewById(R.id.categories_list);
        // The first row's title carries the category's question count, ten, which the test then
        // expects to walk through.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Traffic signs and signals (10)", text(row, R.id.statsTitle));

        clickRow(list, 0);
        TestActivity test = AppTestSupport.startNext(categories, TestActivity.class);
        // The category click opens the test in mode 2, the value the result screen's practice
        // layout goes with, holding all ten questions.
        assertEquals(2, test.mode);
        assertEquals(10, test.questions.size());
        ListView answers = test.findViewById(R.id.listQuestions);
        for (int i = 0; i < 10; i++) {
            // Row 0 of the answers list is not an answer, because the review check below reads
            // answer i from row i + 1, so row 1 picks the first answer.
            clickRow(answers, 1);
            test.findViewById(R.id.NextQuestion).performClick();
            AppTestSupport.idle();
        }
        // After the tenth next press the test has moved on to the result activity.
        return AppTestSupport.startNext(test, TestResultActivity.class);
    }

    @Test
    public void practiceCategoryEndsOnPracticeResult() {
        TestResultActivity result = practiseFirstCategory();
        assertEquals(View.VISIBLE, result.findViewById(R.id.result_practice_layout).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.result_mock_layout).getVisibility());
        // Choosing the first answer every time gets four of these ten questions right.
        assertEquals("4 of 10 correct", text(result.getWindow().getDecorView(), R.id.lblPracticeOK));
        // The practice run adds no row to the mock-test table StatsTestRandom.
        assertEquals("0", MockTestTest.row("SELECT count(*) FROM StatsTestRandom"));

        main home = AppTestSupport.startHome();
        home.findViewById(R.id.Bt_Practice).performClick();
        CategoriesActivity categories = AppTestSupport.startNext(home, CategoriesActivity.class);
        ListView list = categories.findViewById(R.id.categories_list);
        View row = list.getAdapter().getView(0, null, list);
        // The reopened category row shows 4 right of 10 as progress 40.
        assertEquals(40, ((ProgressBar) row.findViewById(R.id.stats_progress)).getProgress());
    }

    @Test
    public void resultTabsFilterAndOpenReview() {
        TestResultActivity result = practiseFirstCategory();
        ViewGroup tabs = result.findViewById(R.id.tabs);
        ListView list = result.findViewById(R.id.listResult);
        // Tab 0 lists all 10 questions, tab 1 the 6 wrong ones and tab 2 the 4 right ones;
        // marks[0] is never read because the icon loop skips tab 0.
        int[] counts = {10, 6, 4};
        int[] marks = {0, R.drawable.lst_wrong, R.drawable.lst_correct};
        // Going from tab 2 down to 0 checks each filter and leaves the list on the all-questions
        // tab.
        for (int tab = 2; tab >= 0; tab--) {
            tabs.getChildAt(tab).performClick();
            assertEquals(counts[tab], list.getAdapter().getCount());
            for (int i = 0; tab > 0 && i < counts[tab]; i++) {
                ImageView icon = list.getAdapter().getView(i, null, list).findViewById(R.id.LST_ICON_CORRECT);
                assertEquals(marks[tab], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
        tabs.getChildAt(1).performClick();
        // The item is read before the click so its text can be matched against the review's
        // current question.
        Question wrong = (Question) list.getAdapter().getItem(1);
        clickRow(list, 1);
        TestActivity review = AppTestSupport.startNext(result, TestActivity.class);
        // A click in the result list opens the review in mode 0, positioned at the clicked
        // question.
        assertEquals(0, review.mode);
        assertEquals(wrong.text, review.questions.get(review.questionIndex).text);
        ListView answers = review.findViewById(R.id.listQuestions);
        for (int i = 0; i < wrong.answers.size(); i++) {
            Answer a = wrong.answers.get(i);
            View back = answers.getAdapter().getView(i + 1, null, answers).findViewById(R.id.backCell);
            // Expected background: green for a correct answer, otherwise red if it was selected,
            // otherwise the default gradient.
            int expected = a.correct ? R.drawable.greengradient : a.selected ? R.drawable.redgradient : R.drawable.defaultgradient;
            assertEquals(expected, shadowOf(back.getBackground()).getCreatedFromResId());
        }

        // Back only shows a confirmation dialog; the result stays open until the negative button
        // is pressed.
        result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(result.isFinishing());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        assertTrue(result.isFinishing());
    }
}
