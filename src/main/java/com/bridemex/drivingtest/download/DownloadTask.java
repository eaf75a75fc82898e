/*
 * download shows the optional dialog, then a new thread runs fetch. That thread posts each changed
 * percent and the final code to a main-thread handler, where finish dismisses the dialog and calls
 * the listener. The dialog and listener are read when those posts run, so both are set before
 * download. Each call starts its own thread, and nothing stops one once it has started.
 */
package com.bridemex.drivingtest.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP on a background thread. The data goes to "path.part" first and is
 * renamed to path only when complete, so a failed download leaves no file at path. The listener
 * is called on the UI thread with SUCCESS, the HTTP status of a refused request, or FAILED.
 */
public class DownloadTask {

    /**
     * Both lie outside the range of HTTP status codes, so the listener can tell them from a
     * returned status.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED = -1;

    public interface OnCompleteListener {
        void onComplete(DownloadTask task, int code);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;
    private OnCompleteListener listener;

    public DownloadTask(Context context) {
        this.context = context;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void download(final String url, final String path) {
        if (progressDialog != null) {
            progressDialog.show();
            progressDialog.setProgress(0);
        }
        new Thread(() -> {
            final int code = fetch(url, new File(path));
            handler.post(() -> finish(code));
        }).start();
    }

    private int fetch(String url, File file) {
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A connect or read stall of 15s throws an IOException, which ends as FAILED.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int status = connection.getResponseCode();
            // Any status but 200, e.g. 404 or 500, is passed to the listener as is, with nothing
            // written.
            if (status != HttpURLConnection.HTTP_OK) return status;

            int length = connection.getContentLength();
            long total = 0;
            int shown = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    total += n;
                    // E.g. 50000 of 200000 bytes gives 25, and without a known length the percent
                    // stays 0. Only a change is posted, so there are at most about 100 updates.
                    int percent = length > 0 ? (int) (total * 100 / length) : 0;
                    if (percent != shown) {
                        shown = percent;
                        handler.post(() -> updateProgress(percent));
                    }
                }
            }
            // getContentLength is -1 when the length is unknown, which skips the check. Otherwise
            // a short body fails instead of being renamed into place.
            if (length >= 0 && total != length) return FAILED;
            return part.renameTo(file) ? SUCCESS : FAILED;
        } catch (IOException e) {
            return FAILED;
        } finally {
            // After a rename the part file no longer exists; on any other outcome this removes
            // what was written.
            part.delete();
            if (connection != null) connection.disconnect();
        }
    }

    private void updateProgress(int percent) {
        if (progressDialog != null) progressDialog.setProgress(percent);
    }

    private void finish(int code) {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        if (listener != null) listener.onComplete(this, code);
    }
}
