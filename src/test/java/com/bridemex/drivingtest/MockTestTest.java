/*
 * Exercises TestActivity and ContentRepository on the bundled question database. It covers a mock
 * test from main's size dialog to the stored result, answer limits and auto-advance, and the pass
 * over flagged questions. It also checks the five-wrong pass mark and how single-choice and typed
 * answers are judged. open builds TestActivity directly over questions chosen by id from bank and
 * keeps its controller in built for recreation. row reads results back from the database file.
 */
package com.bridemex.drivingtest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridemex.drivingtest.v.*;
import com.bridemex.motorcycleusafreemium.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Job 1, the mock test from main to its stored result, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class MockTestTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void tap(TestActivity test, int row) {
        test.listView.performItemClick(test.listView.getChildAt(row), row, row);
        // 20 ms lets the auto-advance delay elapse after a tap.
        AppTestSupport.idleFor(20);
    }

    @Test
    public void mockTestRunsToStoredVerdict() {
        main home = AppTestSupport.startHome();
        home.findViewById(R.id.Bt_Mock).performClick();
        AppTestSupport.idle();
        ListView sizes = dialog().getListView();
        assertEquals(4, sizes.getCount());
        assertEquals("25 questions", sizes.getAdapter().getItem(2));
        sizes.performItemClick(sizes.getChildAt(0), 0, 0);

        TestActivity test = AppTestSupport.startNext(home, TestActivity.class);
        assertEquals(1, test.mode);
        assertEquals(10, test.questions.size());
        // While the start dialog is up the clock stays at 00:00; it runs only after the positive
        // button is pressed.
        AppTestSupport.idleFor(3000);
        assertEquals("00:00", text(test, R.id.TestTime));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(3000);
        assertEquals("00:03", text(test, R.id.TestTime));

        assertEquals("Question 1 of 10", text(test, R.id.lblMark));
        assertFalse(test.prevButton.isEnabled());
        assertEquals(View.GONE, test.explainButton.getVisibility());
        int right = 0;    // 1, 5 and 9 left blank, as are typed ones: at most 4 wrong
        for (int i = 0; i < 10; i++) {
            assertEquals(i, test.questionIndex);
            Question q = test.questions.get(i);
            // Flagging question index 3 makes the test go on to a review pass of that one question
            // instead of to the results.
            if (i == 3) test.findViewById(R.id.bt_flag).performClick();
            if (i % 4 != 1 && !q.multipleAnswers) {
                right++;
                // Answer a sits at list row a+1.
                for (int a = 0; a < q.answers.size(); a++)
                    if (q.answers.get(a).correct) tap(test, a + 1);
            }
            // A tap may already have auto-advanced; clicking Next then would skip a question.
            if (test.questionIndex == i) test.nextButton.performClick();
        }
        assertEquals(3, test.mode);
        assertEquals("Question 1 of 1", text(test, R.id.lblMark));
        assertEquals(3, test.questionIndex);
        AppTestSupport.dismissDialogs();
        assertEquals(View.VISIBLE, test.explainButton.getVisibility());
        test.explainButton.performClick();
        // The explanation comes from the question's Explicacion column.
        assertEquals(row("SELECT Explicacion FROM Questions WHERE ID_Pregunta = ?", "" + test.questions.get(3).id),
                shadowOf(dialog()).getMessage().toString());
        AppTestSupport.dismissDialogs();
        test.nextButton.performClick();

        TestResultActivity result = AppTestSupport.startNext(test, TestResultActivity.class);
        // Blank and typed questions were not answered, so right is also the count of correct
        // answers.
        assertEquals(right + " of 10 correct", text(result, R.id.lblQuestionsMock));
        assertEquals("PASSED", text(result, R.id.lblTestResult));
        // A second connection sees only committed rows.
        assertEquals("1," + (10 - right) + ",1", row("SELECT count(*), Fallos, Aprobado FROM StatsTestRandom"));
        assertEquals("10," + right + "," + right, row("SELECT sum(N_Intentos), sum(N_Aciertos), sum(Score) FROM Questions"));
    }

    static String row(String sql, String... args) {
        // Flag 0 opens the app's database file read-write.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Database.directory + Database.name, null, 0);
        Cursor c = db.rawQuery(sql, args);
        c.moveToFirst();
        String out = c.getString(0);
        for (int i = 1; i < c.getColumnCount(); i++) out += "," + c.getString(i);
        c.close();
        db.close();
        // Drops float formatting, so a stored 3.0 reads as 3.
        return out.replace(".0", "");
    }

    static ArrayList<Question> bank() {
        AppTestSupport.startHome();
        ArrayList<Question> all = new ArrayList<>();
        ContentRepository.queryQuestions("M", null, null, 0, 0, all, 0);
        return all;
    }

    static ActivityController<TestActivity> built;

    static TestActivity open(int mode, int... ids) {
        ArrayList<Question> all = bank();
        AppHelper.tests = new ArrayList<>();
        // Questions are added in the order of ids, not in the order of the bank.
        for (int id : ids) for (Question q : all) if (q.id == id) AppHelper.tests.add(q);
        // Question 0 starts on the first question; dismissDialogs then closes whatever the start
        // shows.
        Intent intent = new Intent().putExtra("Mode", mode).putExtra("Question", 0);
        built = Robolectric.buildActivity(TestActivity.class, intent).setup();
        TestActivity test = built.get();
        AppTestSupport.dismissDialogs();
        return test;
    }

    static String picked(Question q) {
        String out = "";
        // One 0 or 1 per answer, e.g. 001 when only the third of three is selected.
        for (Answer a : q.answers) out += a.selected ? 1 : 0;
        return out;
    }

    @Test
    public void answerLimitAndAutoAdvance() {
        TestActivity test = open(2, 1, 18, 6);
        ListView list = test.listView;
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 3, 3);    // one correct answer: A is cleared for C
        assertEquals("001", picked(test.questions.get(0)));
        AppTestSupport.idleFor(20);
        // The single correct answer was picked, so after 20 ms the test moved on.
        assertEquals(1, test.questionIndex);

        // Question 18 has two correct answers: picking B, C and D keeps only the last two, giving
        // 0011.
        for (int row : new int[]{2, 3, 4}) list.performItemClick(null, row, row);
        assertEquals("0011", picked(test.questions.get(1)));    // B cleared for D
        list.performItemClick(null, 4, 4);    // unchecked within the delay: no advance
        AppTestSupport.idleFor(20);
        assertEquals(1, test.questionIndex);

        test.nextButton.performClick();
        assertEquals("Finish", test.nextButton.getText().toString());
        tap(test, 2);    // the last question never advances by itself
        assertEquals(2, test.questionIndex);
        test.prevButton.performClick();
        assertEquals("Next", test.nextButton.getText().toString());
        // commit writes synchronously, so the next tap already sees auto-advance off.
        android.preference.PreferenceManager.getDefaultSharedPreferences(test)
                .edit().putBoolean("pref_key_auto_advance", false).commit();
        tap(test, 1);
        assertEquals(1, test.questionIndex);

        // The score menu asks first: "No" (positive) stays, "Yes" opens the results.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            shadowOf(test).clickMenuItem(R.id.mnu_opc_score);
            dialog().getButton(which).performClick();
            AppTestSupport.idle();
            assertEquals(which == AlertDialog.BUTTON_NEGATIVE, test.isFinishing());
        }
        AppTestSupport.startNext(test, TestResultActivity.class);
    }

    @Test
    public void flaggedQuestionsArePassedAgainBeforeResults() {
        TestActivity test = open(1, 1, 2, 6);
        // Flags indices 0 and 2 of three; finishing the last question starts a pass over those
        // two.
        test.flagButton.performClick();
        test.nextButton.performClick();
        test.nextButton.performClick();
        test.flagButton.performClick();
        test.nextButton.performClick();
        assertEquals(3, test.mode);
        assertEquals("Question 1 of 2", text(test, R.id.lblMark));
        assertFalse(test.prevButton.isEnabled());
        // Next goes from index 0 straight to 2, skipping the unflagged question.
        test.nextButton.performClick();
        test = built.recreate().get();    // rotated within the pass
        assertEquals(2, test.questionIndex);
        assertEquals("Question 2 of 2", text(test, R.id.lblMark));
        test.prevButton.performClick();
        // Prev goes back from 2 to 0 within the pass.
        assertEquals(0, test.questionIndex);
        test.flagButton.performClick();    // unflagging does not shorten the pass
        test.nextButton.performClick();
        // Next from 0 lands on 2 again, since the pass keeps both questions; only Next on its last
        // question finishes.
        assertNull(shadowOf(test).getNextStartedActivity());
        test.nextButton.performClick();
        assertTrue(test.isFinishing());
        AppTestSupport.startNext(test, TestResultActivity.class);
    }

    @Test
    public void mockTestPassesWithAtMostFiveWrong() {
        ArrayList<Question> all = bank();
        all.removeIf(q -> q.multipleAnswers);
        for (int size : new int[]{10, 30}) {
            for (int wrong = 5; wrong <= 6; wrong++) {
                AppHelper.tests = new ArrayList<>(all.subList(0, size));
                // The first wrong questions select exactly their incorrect answers, the rest their
                // correct ones; e.g. size 10 with wrong 6 gives 6 wrong and a fail.
                for (int i = 0; i < size; i++)
                    for (Answer a : AppHelper.tests.get(i).answers) a.selected = a.correct != i < wrong;
                AppHelper.prepareMockTest();
                // prepareMockTest sets selectedCount to the number of tests.
                assertEquals(size, TestSettings.selectedCount);
                TestResult r = ContentRepository.evaluateTest(AppHelper.tests);
                assertEquals(wrong, r.wrong);
                // Passing depends on at most five wrong, for 10 and for 30 questions alike.
                assertEquals(wrong <= 5, r.passed);
            }
        }
    }

    @Test
    public void recordAnswerJudgesBothKinds() {
        ArrayList<Question> all = bank();
        Question two = all.stream().filter(q -> q.id == 18).findFirst().get();    // A and C
        for (String t : new String[]{"1010", "1000", "1110"}) {
            for (int a = 0; a < 4; a++) two.answers.get(a).selected = t.charAt(a) == '1';
            // Only the exact set A and C counts: a missing C or an extra B is wrong.
            assertEquals(t, t.equals("1010"), ContentRepository.recordAnswer(two));
        }
        // Three attempts with one right; the score reads 0.33, one in three.
        assertEquals("3,1,0.33", row("SELECT N_Intentos, N_Aciertos, round(Score, 2) FROM Questions WHERE ID_Pregunta = 18"));

        Question typed = all.stream().filter(q -> q.multipleAnswers).findFirst().get();
        assertFalse("nothing typed", ContentRepository.recordAnswer(typed));
        typed.userAnswers.add(new UserAnswer("12"));
        typed.userAnswers.add(new UserAnswer("2"));
        typed.userAnswers.get(0).expected = "12";
        // Every typed answer needs its expected value; one missing is enough to fail.
        assertFalse("no expected value", ContentRepository.recordAnswer(typed));
        typed.userAnswers.get(1).expected = "2";
        // With both answers matching it is right; changing one makes it wrong again.
        assertTrue(ContentRepository.recordAnswer(typed));
        typed.userAnswers.get(1).answer = "3";
        assertFalse(ContentRepository.recordAnswer(typed));
    }
}
