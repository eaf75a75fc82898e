/*
 * Lists the topics from ContentRepository and lets each be read as a PDF kept in the cache
 * directory at doc/<topic id>. Each row's icon depends on whether that file exists, so the list is
 * rebound after a download to update it. Tapping a missing topic downloads it with DownloadTask
 * into that file behind the progress dialog and opens it on success, while tapping a present topic
 * opens it at once. Opening hands a content URI built from the file path to a PDF viewer, with an
 * error dialog if no app can take it.
 */
package com.bridemex.drivingtest;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridemex.drivingtest.v.ChangeState;
import com.bridemex.drivingtest.v.ContentRepository;
import com.bridemex.drivingtest.download.DownloadTask;
import com.bridemex.motorcycleusafreemium.R;

import java.io.File;
import java.util.ArrayList;

public class IndexBookActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    TopicAdapter adapter;
    ListView topicList;
    ArrayList<ChangeState> topics;
    /**
     * Built once in onCreate and handed to each DownloadTask to show its progress.
     */
    ProgressDialog downloadDialog;

    private class TopicAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public TopicAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Object getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            if (view == null)
                view = inflater.inflate(R.layout.row_index, parent, false);

            ChangeState topic = topics.get(position);

            // Checked on every bind, so notifyDataSetChanged is enough to refresh the icon after a
            // download.
            int imageRes = isTopicDownloaded(topic) ? R.drawable.book_downloaded : R.drawable.book_not_downloaded;

            ((ImageView) view.findViewById(R.id.imageTopic)).setImageResource(imageRes);
            ((TextView) view.findViewById(R.id.titleTopic)).setText(topic.text);

            return view;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_book);

        topicList = (ListView) findViewById(R.id.list_view);
        topicList.setOnItemClickListener(this);

        topics = ContentRepository.getChangeStates();
        adapter = new TopicAdapter();

        topicList.setAdapter(adapter);

        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage("Downloading...");
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        File docdir = getDocDirectory();
        // Creates the doc directory before any download writes into it; mkdirs just returns false
        // if it already exists.
        docdir.mkdirs();
    }

    private boolean isTopicDownloaded(ChangeState topic) {
        File file = getTopicFile(topic);
        return file.exists();
    }

    private File getDocDirectory() {
        return new File(getCacheDir(), "doc/");
    }

    /**
     * The topic id is the file name as is, e.g. id "abc" maps to <cache>/doc/abc.
     */
    private File getTopicFile(ChangeState topic) {
        return new File(getDocDirectory(), topic.id);
    }

    private String getTopicPath(ChangeState topic) {
        return getTopicFile(topic).getAbsolutePath();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final ChangeState topic = topics.get(position);

        if (!isTopicDownloaded(topic)) {
            DownloadTask task = new DownloadTask(this);
            task.setProgressDialog(downloadDialog);
            // The lambda captures the tapped topic so the completion handler knows which file to
            // open.
            task.setOnCompleteListener((downloadTask, code) -> onTopicDownloaded(topic, downloadTask, code));

            // The id is appended to the base URL unchanged, e.g. base URL + "abc", and the file is
            // written to the same topic's path that isTopicDownloaded later checks.
            String url = RemoteConfig.getPdfDownloadUrl() + topic.id;
            task.download(url, getTopicPath(topic));
        } else {
            openTopicPdf(topic);
        }
    }

    /**
     * Refreshes the rows so the tapped topic shows its downloaded icon, then opens it if it came.
     */
    private void onTopicDownloaded(ChangeState topic, DownloadTask task, int code) {
        adapter.notifyDataSetChanged();
        if (code == DownloadTask.SUCCESS) openTopicPdf(topic);
    }

    private void openTopicPdf(ChangeState topic) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String path = String.format("content://%s%s",
                "com.bridemex.motorcycleusafreemium", getTopicPath(topic));
        intent.setDataAndType(Uri.parse(path), "application/pdf");

        try {
            // Thrown when no installed app handles application/pdf for this URI; the dialog
            // reports it instead.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppHelper.showDialog(this,
                    getString(R.string.error),
                    getString(R.string.no_pdf_reader_installed),
                    getString(R.string.ok));
        }
    }
}
