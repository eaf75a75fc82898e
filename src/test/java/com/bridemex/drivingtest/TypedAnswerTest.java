/*
 * Checks a question whose answers are typed into blanks rather than picked. The test practises
 * question 33 in the third category and fills both blanks, padding one with spaces. It clicks Next
 * until the test finishes, then checks the judgement on the result screen. Finally it reopens that
 * question from the result list and expects the filled-in sentence as plain text, with no inputs.
 * views builds the typed-answer row, which is assumed to sit at adapter position 1, and splits its
 * children by type.
 */
package com.bridemex.drivingtest;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridemex.drivingtest.v.Question;
import com.bridemex.motorcycleusafreemium.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 5: a question with typed answers ('^'), answered in practice, judged and reviewed. */
@RunWith(RobolectricTestRunner.class)
public class TypedAnswerTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    /** The typed-answer row's inputs or texts. */
    static List<TextView> views(TestActivity test, boolean inputs) {
        ViewGroup group = (ViewGroup) test.listView.getAdapter().getView(1, null, test.listView);
        List<TextView> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i) instanceof EditText == inputs) out.add((TextView) group.getChildAt(i));
        return out;
    }

    @Test
    public void typedAnswersAreJudgedAndReviewed() {
        main home = AppTestSupport.startHome();
        TestActivity test = TestToolsTest.practiceAt(home, 2, 33);
        Question typed = test.questions.get(test.questionIndex);
        List<TextView> inputs = views(test, true);
        assertEquals(2, inputs.size());
        // The spaces around 12 are still judged correct, as the assertions after the run show.
        inputs.get(0).setText(" 12 ");
        inputs.get(1).setText("2");
        while (!test.isFinishing()) test.nextButton.performClick();

        TestResultActivity result = AppTestSupport.startNext(test, TestResultActivity.class);
        assertTrue(typed.answeredCorrectly);
        assertEquals(1, typed.successes);
        // "1 of N correct" means every other question, left unanswered, counted as wrong.
        assertEquals("1 of " + test.questions.size() + " correct",
                ((TextView) result.findViewById(R.id.lblPracticeOK)).getText().toString());

        ListView list = result.findViewById(R.id.listResult);
        // indexOf finds the same Question object, and the row must already be laid out for
        // getChildAt to return it.
        int row = result.questions.indexOf(typed);
        list.performItemClick(list.getChildAt(row), row, row);
        TestActivity review = AppTestSupport.startNext(result, TestActivity.class);
        assertEquals(0, review.mode);
        assertSame(typed, review.questions.get(review.questionIndex));
        List<String> shown = new ArrayList<>();
        for (TextView v : views(review, false)) shown.add(v.getText().toString());
        // Sentence parts and the typed answers alternate, and 12 appears without its spaces.
        assertEquals("[Look about, 12, seconds ahead and keep a following distance of at least, 2, seconds.]",
                shown.toString());
        assertTrue(views(review, true).isEmpty());
    }
}
