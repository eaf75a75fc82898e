/*
 * Searches questions by topic and filter and lists the matches. The topic spinner is filled from
 * ContentRepository.getCategories for AppHelper.currentPermission and the filter spinner from a
 * string array. Pressing Search shows a blocking progress dialog and starts a thread that posts
 * the work back through handler, where runSearch refills results, showResults updates the list and
 * count, and the dialog is dismissed. Tapping a result hands the whole results list and the tapped
 * index to TestActivity.
 */
package com.bridemex.drivingtest;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridemex.drivingtest.v.ContentRepository;
import com.bridemex.drivingtest.v.Permission;
import com.bridemex.drivingtest.v.Question;
import com.bridemex.motorcycleusafreemium.R;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Created in onCreate on the UI thread, so anything posted to it runs there.
     */
    public Handler handler;
    ProgressDialog progressDialog;
    TextView resultText;
    Button searchButton;
    ListView resultList;
    /**
     * Kept as one list object across searches; after a result tap AppHelper.tests holds this same
     * list, so a later search clears and refills what it sees.
     */
    ArrayList<Question> results;
    QuestionAdapter questionAdapter;
    Spinner topicSpinner;
    Spinner filterSpinner;

    public void runSearch() {
        if (results != null)
            results.clear();
        else
            results = new ArrayList<>();

        // The spinner position indexes the category list, relying on getCategories giving the same
        // order used to fill the spinner in onCreate; a selected topic is required, since a
        // position of -1 would make get throw.
        Permission permission = ContentRepository.getCategories(AppHelper.currentPermission).get(topicSpinner.getSelectedItemPosition());
        // The filter is passed on as its position in filter_spinner_values.
        int filter = filterSpinner.getSelectedItemPosition();
        ContentRepository.loadQuestions(permission, filter, results);
    }

    //Runs the search on the UI thread, posted from a background thread
    Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runSearch();
                    showResults();
                    progressDialog.dismiss();
                }
            });
        }
    };

    public void startSearch(){
        // Indeterminate and not cancelable, so the screen stays blocked until the posted task
        // dismisses it.
        progressDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.please_wait), true, false);
        Thread t = new Thread(searchTask);
        t.start();
    }

    public void showResults() {
        if (results.isEmpty()) {
            // Passing null empties the list so an earlier search's results are not left showing.
            questionAdapter.setQuestions(null);
            AppHelper.showDialog(this, getString(R.string.attention), getString(R.string.no_search_results), getString(R.string.ok));
            resultText.setText(null);
        } else {
            questionAdapter.setQuestions(results);
            // Scrolls back to the top for the new results.
            resultList.setSelection(0);
            // The plural form is picked by count, e.g. 1 selects the singular entry and 7 the
            // plural one, and the count is then formatted into it.
            String resultFormat = getResources().getQuantityString(R.plurals.result_question, results.size());
            resultText.setText(String.format(resultFormat, results.size()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchq);

        handler = new Handler();

        //Show list of topics
        topicSpinner = (Spinner) findViewById(R.id.topic_spinner);
        ArrayList<Permission> permissions = ContentRepository.getCategories(AppHelper.currentPermission);
        ArrayAdapter<String> topicAdapter = new ArrayAdapter<>(this, R.layout.app_spinner_item);
        topicAdapter.setDropDownViewResource(R.layout.app_spinner_dropdown_item);
        for(Permission p : permissions) {
            topicAdapter.add(p.name);
        }
        topicSpinner.setAdapter(topicAdapter);

        //Show list of filter options
        filterSpinner = (Spinner) findViewById(R.id.filter_spinner);
        ArrayAdapter<CharSequence> filterAdapter = ArrayAdapter.createFromResource(this,
                R.array.filter_spinner_values, R.layout.app_spinner_item);
        filterAdapter.setDropDownViewResource(R.layout.app_spinner_dropdown_item);
        filterSpinner.setAdapter(filterAdapter);

        resultText = (TextView) findViewById(R.id.search_result_text);
        searchButton = (Button) findViewById(R.id.btSearchQ);
        resultList = (ListView) findViewById(R.id.QuestResults);
        resultList.setOnItemClickListener(this);
        questionAdapter = new QuestionAdapter(SearchActivity.this);
        resultList.setAdapter(questionAdapter);

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startSearch();
            }

        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // TestActivity gets the list through this static field and the tapped position through the
        // "Question" extra.
        AppHelper.tests = results;
        SoundPlayer.playSound(R.raw.click, SearchActivity.this);
        Intent intent = new Intent(SearchActivity.this, TestActivity.class);
        intent.putExtra("Question", position);
        intent.putExtra("Mode", 0);
        intent.putExtra("ReviewFromSearch", true);
        startActivityForResult(intent, 0);
    }
}
