/*
 * Checks IndexBookActivity's handbook rows and the app's content provider against a local
 * HttpServer; setUp writes the server's address into a properties file that RemoteConfig reads.
 * Tapping a row starts a download behind a progress dialog, and tap waits for that dialog to
 * close. The row's icon, the cached file under doc, the server hit count and any view intent then
 * show the result. The provider test reads and opens files by content URIs built from AUTH plus an
 * absolute path.
 */
package com.bridemex.drivingtest;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.ImageView;
import android.widget.ListView;

import com.bridemex.motorcycleusafreemium.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** The handbook index: download from the remote-config URL (a local server), open through the provider. */
@RunWith(RobolectricTestRunner.class)
public class HandbookTest {
    /**
     * Content URIs are this prefix followed by the file's absolute path, as both the view intent
     * and the provider test build them.
     */
    static final String AUTH = "content://com.bridemex.motorcycleusafreemium";
    static final byte[] PDF = "%PDF-1.4 handbook".getBytes();
    HttpServer server;
    /**
     * Counts requests that reached the handbook handler; paths it does not match get a 404 from
     * the server and are not counted.
     */
    final AtomicInteger hits = new AtomicInteger();

    @Before
    public void setUp() throws IOException {
        AppTestSupport.reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pdf/handbook_ca.pdf", x -> {
            hits.incrementAndGet();
            x.sendResponseHeaders(200, PDF.length);
            try (OutputStream out = x.getResponseBody()) { out.write(PDF); }
        });
        server.start();
        File props = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rc.properties");
        // The first row's download is expected to reach the handler under this base address.
        Files.write(props.toPath(), ("url_download_pdf=http://127.0.0.1:" + server.getAddress().getPort() + "/pdf/\n").getBytes());
        System.setProperty("remoteconfig.file", props.getPath());
        // Fetched before any activity starts so IndexBookActivity reads the local address; reset
        // clears the property again.
        RemoteConfig.fetchRemoteConfig();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    IndexBookActivity openBook() {
        main home = AppTestSupport.startHome();
        home.findViewById(R.id.Bt_Book).performClick();
        return AppTestSupport.startNext(home, IndexBookActivity.class);
    }

    /**
     * Idles first so the list redraws after a download, then identifies the row icon by its
     * drawable resource.
     */
    static int icon(ListView list, int row) {
        AppTestSupport.idle();
        ImageView image = list.getChildAt(row).findViewById(R.id.imageTopic);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Taps a row and, if it downloads, waits (bounded) for the progress dialog to close. */
    static void tap(IndexBookActivity book, int row) throws InterruptedException {
        ListView list = book.findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(row), row, row);
        ProgressDialog dialog = book.downloadDialog;
        // A tap that opens a cached file need not show a dialog, so progress is only checked when
        // one is showing.
        if (dialog.isShowing()) assertEquals("a download starts at 0%", 0, dialog.getProgress());
        // The download runs off the main thread: up to 500 rounds of 20 ms, about 10 s, of
        // sleeping and idling the looper to deliver its updates.
        for (int i = 0; i < 500 && dialog.isShowing(); i++) {
            Thread.sleep(20);
            AppTestSupport.idle();
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tapDownloadsThenOpensHandbook() throws Exception {
        IndexBookActivity book = openBook();
        ListView list = book.findViewById(R.id.list_view);
        File file = new File(book.getCacheDir(), "doc/handbook_ca.pdf");
        assertEquals(R.drawable.book_not_downloaded, icon(list, 0));

        tap(book, 0);
        assertEquals(1, hits.get());
        assertArrayEquals(PDF, Files.readAllBytes(file.toPath()));
        assertEquals(R.drawable.book_downloaded, icon(list, 0));
        Intent view = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.parse(AUTH + file.getAbsolutePath()), view.getData());

        tap(book, 0);
        assertEquals("second tap opens without downloading", 1, hits.get());
        assertEquals(view.getData(), shadowOf(book).getNextStartedActivity().getData());
        // Deleting the cached file makes the next tap download again.
        assertTrue(file.delete());
        tap(book, 0);
        assertEquals("downloads again", 2, hits.get());

        // With activity checks on, starting the PDF view intent fails because nothing handles it,
        // and the app reports that in a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(book, 0);
        assertEquals(book.getString(R.string.no_pdf_reader_installed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Touches blocked during the download must be restored even when opening fails.
        assertEquals("taps reach the list again", 0, book.getWindow().getAttributes().flags & FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void failedDownloadLeavesRowAndOpensNothing() throws Exception {
        IndexBookActivity book = openBook();
        ListView list = book.findViewById(R.id.list_view);
        File doc = new File(book.getCacheDir(), "doc");
        tap(book, 1); // the server answers 404
        server.stop(0);
        tap(book, 0); // no server
        // Neither failure reached the handler, and no partial file is left in doc.
        assertEquals(0, hits.get());
        assertEquals(0, doc.list().length);
        assertEquals(R.drawable.book_not_downloaded, icon(list, 0));
        assertEquals(R.drawable.book_not_downloaded, icon(list, 1));
        assertNull(shadowOf(book).getNextStartedActivity());
        assertFalse(book.isFinishing());
    }

    @Test
    public void providerServesDocFolderOnly() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc");
        doc.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(doc, "a.pdf"))) { out.write(PDF); }
        // A file beside doc in the cache directory, which the parent-step URIs below try to reach.
        new File(doc.getParentFile(), "secret").createNewFile();
        Uri uri = Uri.parse(AUTH + doc.getAbsolutePath() + "/a.pdf");

        try (Cursor c = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME, "_data", OpenableColumns.SIZE}, null, null, null)) {
            // The requested _data column is dropped from the result, leaving name and size.
            assertArrayEquals(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, c.getColumnNames());
            assertTrue(c.moveToFirst());
            assertEquals("a.pdf", c.getString(0));
        }
        // Asked for rw, but the descriptor must reject writes with an IOException.
        ParcelFileDescriptor fd = resolver.openFileDescriptor(uri, "rw");
        assertEquals(PDF.length, fd.getStatSize());
        try (FileOutputStream out = new FileOutputStream(fd.getFileDescriptor())) {
            out.write(1);
            fail("opened writable");
        } catch (IOException expected) {
        }
        // Both a plain and a percent-encoded step out of doc must be refused with
        // IllegalArgumentException.
        for (String path : new String[]{"/doc/..", "/doc/..%2Fsecret"}) {
            try {
                resolver.openFileDescriptor(Uri.parse(AUTH + path), "r");
                fail(path);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
