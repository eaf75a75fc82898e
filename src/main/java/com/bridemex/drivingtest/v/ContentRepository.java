/*
 * Static gateway between the app screens and the SQLite question bank. It lazily opens one shared
 * Database, builds each request in one reused Query, and turns cursor rows into PermissionOption,
 * ChangeState, Permission, Question and TestStats objects. Each read follows the same order:
 * prepareQuery, set columns, where and orderBy, execute, read rows while moveToNext is true, then
 * closeCursor. The Query and the Database cursor are shared static state with no synchronisation,
 * so a result must be read and closed before the next prepareQuery. recordAnswer writes attempts,
 * successes and score back to the questions table, and saveTestStats appends finished tests to the
 * test stats table.
 */
package com.bridemex.drivingtest.v;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bridemex.drivingtest.AppHelper;
import com.bridemex.drivingtest.AppPreferences;
import com.bridemex.drivingtest.BaseActivity;
import com.bridemex.drivingtest.TestSettings;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class ContentRepository {
    /**
     * Created on the first getDatabase call and cleared by resetDatabase; every method here
     * reaches it through getDatabase.
     */
    public static Database database;
    public static final int[] COUNT_CHOICES = {10, 20, 30};
    /**
     * Single Query handed out by every prepareQuery call, so a Query obtained earlier is
     * overwritten by the next request.
     */
    static Query sharedQuery = null;

    static {
        new Random(System.currentTimeMillis());
    }

    /**
     * The context is whatever BaseActivity.getCurrent returns; getDatabase uses it for the files
     * directory, the preferences and the helper.
     */
    public static Context getContext() {
        return BaseActivity.getCurrent();
    }

    /**
     * Asset paths are relative to the assets folder; copyFromAssets opens db/ followed by
     * Database.name.
     */
    public static String getDbAssetPath(String dbName) {
        return "db/" + dbName;
    }

    public static String getDocAssetPath(String docName) {
        return "doc/" + docName;
    }

    public static Bitmap loadImage(String name) {
        return AppHelper.loadAssetBitmap(getImagePath(name));
    }

    public static String getImagePath(String name) {
        return "db/images/" + name;
    }

    public static String getVideoAssetPath(String name) {
        return "db/videos/" + name;
    }

    public static InputStream openImage(String name) {
        return AppHelper.openAsset(getImagePath(name));
    }

    /**
     * Returns null when the permissions query yields no row; otherwise one option per row, with
     * the id from column 0 and the name from column 1.
     */
    public static ArrayList<PermissionOption> getPermissionOptions() {
        ArrayList<PermissionOption> options;
        Database db = getDatabase();
        options = null;

        // A single column named "*" makes queryRows select every column, so the indexes read below
        // follow the table's own column order.
        Query query = prepareQuery(Database.OPERATION_QUERY, Database.TABLE_PERMISSIONS, 1);
        query.columns[0].setColumn("*");
        if(db.execute(query) == true) {
            options = new ArrayList<PermissionOption>();

            do {
                PermissionOption option = new PermissionOption();

                option.id = db.getString(0);
                option.name = db.getString(1);
                db.getString(2);

                options.add(option);
            } while(db.moveToNext() == true);
            db.closeCursor(query);
        }

        return options;
    }

    /**
     * Same pattern as getPermissionOptions, ordered by ID_Documento; returns null when no row
     * comes back, and column 1, not column 0, becomes the id.
     */
    public static ArrayList<ChangeState> getChangeStates() {
        ArrayList<ChangeState> states;
        Database db = getDatabase();
        states = null;

        Query query = prepareQuery(Database.OPERATION_QUERY, Database.TABLE_DOCUMENTS, 1);
        query.orderBy = "ID_Documento";
        query.columns[0].setColumn("*");

        if(db.execute(query) == true) {
            states = new ArrayList<ChangeState>();

            do {
                ChangeState state = new ChangeState();
                state.id = db.getString(1);
                state.text = db.getString(2);

                states.add(state);
            } while(db.moveToNext() == true);
            db.closeCursor(query);
        }

        return states;
    }

    /**
     * Never returns null; with no rows every figure is zero. Column 2 is the wrong count, and a
     * non-zero column 4 means passed.
     */
    public static TestStats getTestStats(String currentPermission) {
        TestStats stats;

        stats = new TestStats();
        stats.results = new ArrayList<QuestionResult>();

        Database db = getDatabase();

        Query query = prepareQuery(Database.OPERATION_QUERY, Database.TABLE_TEST_STATS, 1);
        query.columns[0].setColumn("*");
        query.where = String.format("Permiso=='%s'", currentPermission);
        if(db.execute(query) == true && db.getCount() > 0) {
            int total = 0;
            int passed = 0;
            boolean remaining = true;

            while(remaining) {
                QuestionResult result = new QuestionResult();
                db.getInt(0);
                result.wrong = db.getInt(2);
                result.passed = db.getInt(4) == 0 ? false : true;
                stats.results.add(result);

                ++total;
                if(result.passed == true)
                    ++passed;

                // queryRows left the cursor on the first row, so that row is read before the first
                // move; moveToNext returns false after the last row, which ends the loop.
                remaining = db.moveToNext();
            }
            db.closeCursor(query);

            stats.total = total;
            stats.passed = passed;
            if(total > 0) {
                // Example: 7 passed out of 10 rows gives 70.0.
                stats.percentage = (float)passed / total * 100.0f;
            } else
                stats.percentage = 0;
        } else {
            stats.total = 0;
            stats.passed = 0;
            stats.percentage = 0;
        }

        return stats;
    }

    /**
     * Spreads count across the selected categories one question at a time in round-robin order,
     * then loads each category's share into AppHelper.tests. Example: selected totals 10, 2 and 10
     * with count 10 give shares 4, 2 and 4, because the second category is skipped once it reaches
     * its total of 2.
     */
    public static void selectQuestions(ArrayList<Permission> permissions, String permission, int count, boolean waitNextRandom) {
        // Shares from a previous call are reset, so the distribution starts from zero.
        for(int i=0; i<permissions.size(); ++i)
            permissions.get(i).count = 0;

        Permission perm;
        int i = 0;
        int total = 0;
        // count is capped at what the selected categories hold, so the loop ends even when they
        // hold fewer or none are selected.
        int available = 0;
        for (Permission p : permissions) if (p.selected) available += p.total;
        count = Math.min(count, available);
        while(total < count) {
            // i modulo the list size walks the categories in order and wraps around; unselected or
            // full categories are passed over without adding. With an empty list, available is 0,
            // so the loop never runs.
            perm = permissions.get(i % permissions.size());

            if(perm.selected == true && perm.count < perm.total) {
                perm.count = perm.count + 1;
                ++total;
            }
            ++i;
        }

        // With waitNextRandom true, the new questions are appended to whatever AppHelper.tests
        // already holds; otherwise the list is emptied, or created if missing.
        if(waitNextRandom == false) {
            if (AppHelper.tests != null)
                AppHelper.tests.clear();
            else
                AppHelper.tests = new ArrayList<Question>();
        }

        for(i=0; i<permissions.size(); ++i) {
            perm = permissions.get(i);
            if(perm.count > 0) {
                // Each category is queried on its own, with its share as the LIMIT and the order
                // taken from the stored preferences.
                queryQuestions(permission, perm, null, perm.count, AppPreferences.getInstance(getContext()).getOrderBy(), AppHelper.tests, 0);
            }
        }
    }

    public static ArrayList<Permission> getCategories(String permission) {
        return queryCategories(permission, false);
    }

    /**
     * Lists the categories whose Permisos text contains #permission#, with totals filled in by
     * countQuestions, and drops those with no questions. Returns null when the query yields no
     * row. Only when countQuestions is false and getProState is not 1 are ids above 6000000 left
     * out.
     */
    public static ArrayList<Permission> queryCategories(String permission, boolean countQuestions) {
        ArrayList<Permission> categories;
        Database db = getDatabase();

        categories = new ArrayList<Permission>();

        Query query = prepareQuery(Database.OPERATION_QUERY, Database.TABLE_CATEGORIES, 1);
        query.orderBy = "ID_Categoria";
        query.columns[0].setColumn("*");
        // Permission ids sit between # marks in one text column, so the pattern matches a whole
        // id: for permission 12, '#12#' matches '#3#12#' but not '#120#'.
        query.where = "Permisos LIKE '%#" + permission + "#%'";
        if(countQuestions == false) {
            if(AppHelper.getProState() != 1)
                query.where += " AND ID_Categoria <= 6000000";
        }

        if(db.execute(query) == true) {
            do {
                Permission category = new Permission();

                category.categoryId = db.getInt(0);
                category.icon = db.getString(1);
                category.name = db.getString(2);
                category.description = db.getString(3);

                categories.add(category);
            } while(db.moveToNext() == true);
            db.closeCursor(query);

            // Añadir el total y quitar las que estén a cero
            for(int i=categories.size()-1; i>=0; --i) {
                Permission category = categories.get(i);
                countQuestions(permission, category);

                if(category.total == 0)
                    categories.remove(i);
            }
        }
        else {
            categories = null;
        }

        return categories;
    }

    /**
     * Sets total and totalText from count(*) over the questions of this permission and category;
     * if execute fails, both keep their old values.
     */
    public static void countQuestions(String permission, Permission category) {
        Database db = getDatabase();

        Query query = prepareQuery(Database.OPERATION_QUERY, Database.TABLE_QUESTIONS, 1);
        query.columns[0].setColumn("count(*)");
        query.where = "Permisos LIKE '%#" + permission + "#%' AND Categoria == " + category.categoryId;
        if(db.execute(query) == true) {
            category.total = db.getInt(0);
            category.totalText = String.valueOf(category.total);
        }
        db.closeCursor(query);
    }

    /**
     * Loads every question of one category for the current permission, with no search text and no
     * limit. orderBy 0 sorts by Score, N_Intentos, and filter becomes the pendingTests mode.
     */
    public static void loadQuestions(Permission category, int filter, ArrayList<Question> questions) {
        queryQuestions(AppHelper.currentPermission, category, null, 0, 0, questions, filter);
    }

    /**
     * Expects the cursor on the first row and every row to have at least one non-null answer.
     * Columns: 0 id, 1 text, 2 category, 3 explanation, 4 image, 5–10 answers, 11 flags, 12
     * document, 13 attempts, 14 successes, 15 score, 16 note, 18 video.
     */
    public static void readQuestions(Database db, ArrayList<Question> questions) {
        // The cursor is read from its current row, which queryRows left on the first.
        if (db.getCount() == 0) return;

        do {
            Question question = new Question();
            question.id = db.getInt(0);
            question.text = db.getString(1);
            question.category = db.getInt(2);
            question.explanation = db.getString(3);
            question.image = db.getString(4);
            question.document = db.getString(12);
            question.attempts = db.getInt(13);
            question.successes = db.getInt(14);
            question.score = (float)(db.getDouble(15));
            question.note = db.getString(16);
            question.video = db.getString(18);
            question.flagged = false;

            String opciones = db.getString(11);

            question.answers = new ArrayList<Answer>();

            question.correctCount = 0;
            for(int i=5; i<11; ++i) {
                if(db.getString(i) != null) {
                    Answer option = new Answer();

                    option.text = db.getString(i);
                    option.text = option.text.trim();
                    // The flags text holds one character per answer slot, and slot i-5 equal to
                    // '1' marks that answer correct. The slot follows the column, not the list
                    // position: with flags '010000' and answers in columns 5 and 6, only the
                    // second answer is correct.
                    int opcion = opciones.charAt(i - 5);
                    if (opcion == '1') {
                        option.correct = true;
                        ++question.correctCount;
                    } else option.correct = false;

                    option.selected = false;

                    question.answers.add(option);
                }
            }

            // A '^' in the first answer marks a question with several answers
            if(question.answers.get(0).text.indexOf('^') != -1) {
                question.multipleAnswers = true;
            }

            // Only multiple-answer questions get a fresh list here; the others keep the empty list
            // from the Question constructor.
            if(question.multipleAnswers == true) {
                question.userAnswers = new ArrayList<UserAnswer>();
            }

            questions.add(question);
        } while(db.moveToNext() == true);
    }

    /**
     * Builds one where clause from the permission, the category, optional search text and the
     * pendingTests mode, then appends the matching questions to the given list without clearing
     * it. limit 0 means no limit. orderBy equal to ORDER_BY_RANDOM shuffles, and any other value
     * sorts by Score, then N_Intentos.
     */
    public static void queryQuestions(String permission, Permission category, String textSearch, int limit, int orderBy, ArrayList<Question> questions, int pendingTests) {
        Database db = getDatabase();

        Query query = prepareQuery(Database.OPERATION_QUERY, Database.TABLE_QUESTIONS, 1);
        query.columns[0].setColumn("*");

        StringBuilder where = new StringBuilder();
        where.append(String.format("Permisos LIKE '%%#%s#%%'", permission));

        // With no category, questions in categories above 6000000 are left out unless getProState
        // returns 1.
        if(category != null)
            where.append(String.format(Locale.ENGLISH, " AND Categoria = %d", category.categoryId));
         else {
            if(AppHelper.getProState() != 1)
                where.append(String.format(Locale.ENGLISH, " AND Categoria <= %d", 6000000));
        }

        if(textSearch != null) {
            // Quotes are doubled so the search text stays inside the SQL string literal
            String escapedSearch = textSearch.replace("'", "''");
            where.append(String.format(" AND (Enunciado LIKE '%%%s%%' OR Explicacion LIKE '%%%s%%')", escapedSearch, escapedSearch));
        }

        // Mode 1 keeps questions tried but failed at least once (score is successes over attempts,
        // so below 1), mode 2 keeps questions never tried, and any other value adds no filter.
        if(pendingTests == 1)
            where.append(" AND N_Intentos > 0 AND Score < 1");
        else if(pendingTests == 2)
            where.append(" AND N_Intentos = 0");

        query.where = where.toString();

        if(orderBy == Database.ORDER_BY_RANDOM) {
            query.orderBy = "RANDOM()";
        } else {
            query.orderBy = "Score, N_Intentos";
        }

        // Query has no limit field, so LIMIT rides on the order text, which SQLiteDatabase.query
        // places last: the result reads ORDER BY RANDOM() LIMIT 10.
        if(limit != 0) query.orderBy += " LIMIT " + limit;
        if(db.execute(query) == true) {
            readQuestions(db, questions);
        }
        // closeCursor also runs when execute failed, because queryRows stores an empty cursor
        // before it reports false.
        db.closeCursor(query);
    }

    /**
     * The first call sets the static name and directory that Database reads, deletes any file
     * flagged by the database_version_key preference, then creates and opens the helper. The
     * instance is kept even when open reports an error.
     */
    public static Database getDatabase() {
        if(database == null) {
            // name must be set before new Database, because its constructor passes the static name
            // to SQLiteOpenHelper.
            Database.name = "database.db";
            Database.directory = getContext().getFilesDir().getPath() + "/databases/";

            deleteOldDatabase();

            database = new Database(getContext(), 1);
            if(database.open(getContext()) == true)
                Log.d("BBDD", "OPEN OK");
            else
                Log.d("BBDD", "OPEN ERROR");
        }

        return database;
    }

    /**
     * When the stored database_version_key is non-zero, the database file is deleted so that open
     * copies a fresh one from assets; the key is then reset to 0, so the deletion happens once per
     * flag.
     */
    private static void deleteOldDatabase() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int versionBD = prefs.getInt("database_version_key", 0);

        if(versionBD != 0) {
            File dbFile = new File(Database.directory + Database.name);

            if(dbFile.delete() == true)
                Log.d("BBDD", "Old database deleted.");
            prefs.edit().putInt("database_version_key", 0).apply();
        }
    }

    /**
     * Closes and deletes the file and drops the instance, so the next getDatabase call copies the
     * asset again.
     */
    public static void resetDatabase() {
        Database db  = getDatabase();

        db.release();
        db.deleteFile();
        database = null;
    }

    public static void computeScores(String permission, ArrayList<Permission> categories) {
        for(int i=0; i<categories.size(); ++i) {
            Permission category = categories.get(i);
            computeScore(permission, category);
        }
    }

    /**
     * score is the mean Score of the category's questions as a percentage, so total must already
     * be set by countQuestions. Example: Scores summing to 3.5 with total 5 give 70 and scoreText
     * "70%".
     */
    public static void computeScore(String permission, Permission category) {
        Database db = getDatabase();

        Query query = prepareQuery(Database.OPERATION_QUERY, Database.TABLE_QUESTIONS, 1);
        query.columns[0].setColumn("sum(Score)");
        query.where = "Permisos LIKE '%#" + permission + "#%' AND Categoria == " + category.categoryId;
        if(db.execute(query) == true) {
            category.score = (float)(db.getDouble(0) / (float)category.total) * 100.0f;
            category.scoreText = Math.round(category.score) + "%";
        }

        db.closeCursor(query);
    }

    /**
     * Resets the shared Query for a new request and returns it. columnCount must stay at 6 or
     * less, because only the first six of the Column slots are created. Column fields are not
     * cleared, so callers set every column they use.
     */
    static Query prepareQuery(int operation, String table, int columnCount) {
        if(sharedQuery == null) {
            sharedQuery = new Query();
            for(int i=0; i<6; ++i)
                sharedQuery.columns[i] = new Column();
        }

        sharedQuery.operation = operation;
        sharedQuery.table = table;
        sharedQuery.columnCount = columnCount;
        sharedQuery.orderBy = null;
        sharedQuery.groupBy = null;
        sharedQuery.where = null;

        return sharedQuery;
    }

    /**
     * Refills AppHelper.tests with up to TestSettings.questionCount random questions of the
     * current permission, across the categories allowed by getProState.
     */
    public static void loadTestQuestions() {
        if (AppHelper.tests != null)
            AppHelper.tests.clear();
        else
            AppHelper.tests = new ArrayList<Question>();

        queryQuestions(AppHelper.currentPermission, null, null, TestSettings.questionCount, Database.ORDER_BY_RANDOM, AppHelper.tests, 0);
    }

    /**
     * Decides whether the answer is right, then adds one attempt and, if right, one success. It
     * recomputes score and writes those three figures to the question's row. A single-answer
     * question is right only if every answer's selected flag equals its correct flag. A
     * multiple-answer question needs a non-empty userAnswers list in which every expected text
     * equals the given answer.
     */
    public static boolean recordAnswer(Question question) {
        boolean correct;

        Database db = getDatabase();

        correct = true;
        if(question.multipleAnswers == false) {
            for(Answer option: question.answers) {
                if(option.correct != option.selected) {
                    correct = false;
                    break;
                }
            }
        } else {
            if(question.userAnswers.isEmpty() == false) {
                for (UserAnswer userAnswer : question.userAnswers) {
                    if(userAnswer.expected == null) {
                        correct = false;
                        break;
                    }
                    if(userAnswer.expected.equals(userAnswer.answer) == false) {
                        correct = false;
                    }
                }
            } else
                correct = false;
        }

        ++question.attempts;
        if(correct == true) {
            question.answeredCorrectly = true;
            ++question.successes;
        } else
            question.answeredCorrectly = false;

        // Example: 3 successes in 4 attempts give 0.75.
        question.score = (float)question.successes / (float)question.attempts;

        Query query = prepareQuery(Database.OPERATION_UPDATE, Database.TABLE_QUESTIONS, 3);
        // setInt and setFloat record the type updateRow uses to store numbers rather than text.
        query.columns[0].setInt("N_Intentos", question.attempts);
        query.columns[1].setInt("N_Aciertos", question.successes);
        query.columns[2].setFloat("Score", question.score);
        query.where = "ID_Pregunta = " + question.id;
        db.execute(query);
        db.closeCursor(query);

        return correct;
    }

    /**
     * Every question goes through recordAnswer, so each call also updates the database before the
     * totals are derived. Example: 27 right out of 30 give 90.0 percent and 3 wrong. passed
     * compares the right count, not the percentage, with TestSettings.passMark.
     */
    public static TestResult evaluate(ArrayList<Question> questions) {
        TestResult result = new TestResult();

        for(Question question: questions) {
            if(recordAnswer(question) == true) {
                ++result.correct;
            }
        }

        result.percentage = (float)result.correct / questions.size() * 100.0f;
        result.wrong = questions.size() - result.correct;
        result.passed = result.correct >= TestSettings.passMark;

        return result;
    }

    /**
     * Appends one row to the test stats table: the wrong count as an integer, the permission, and
     * the pass flag as the text "1" or "0".
     */
    public static void saveTestStats(String permission, TestResult result) {
        Database db = getDatabase();

        Query query = prepareQuery(Database.OPERATION_INSERT, Database.TABLE_TEST_STATS, 3);
        query.columns[0].setInt("Fallos", result.wrong);
        query.columns[1].setString("Permiso", permission);
        query.columns[2].setString("Aprobado", result.passed ? "1":"0");

        db.execute(query);
        db.closeCursor(query);
    }

    /**
     * Same result and side effects as evaluate.
     */
    static public TestResult evaluateTest(ArrayList<Question> questions) {
        return evaluate(questions);
    }
}
