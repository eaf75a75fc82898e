package com.bridemex.drivingtest;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This ContentProvider is responsible for allowing sharing the PDF file.
 * The supported projection is the same as defined by OpenableColumns documentation.
 */
public class ShareContentProvider extends ContentProvider {

    /**
     * Columns returned when the caller passes a null projection.
     */
    private static final String[] DEFAULT_PROJECTION = {
            OpenableColumns.DISPLAY_NAME,
            OpenableColumns.SIZE
    };

    @Override
    public boolean onCreate() {
        // No setup is needed; each call resolves its file on its own.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "application/pdf";
    }

    /**
     * Read-only provider: insert, delete and update do nothing.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Open the corresponding file. The file path is taken from the uri.
     * An IllegalArgumentException is thrown if an attempt to escape outside
     * the parent directory.
     *
     * @param uri The path of the file to open
     * @param mode The mode to open (the file is always opened read-only)
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String pathMask = getDocDirPath();
        // Only the last URI segment is used, so the file is always looked up directly inside the
        // cache doc directory.
        File file = new File(pathMask, uri.getLastPathSegment());

        //Protection against ..
        try {
            String canonicalPath = file.getCanonicalPath();
            // The trailing separator matters. ".." resolves to the cache dir itself and a sibling
            // such as "doc2" shares the prefix; both fail this check.
            if(!canonicalPath.startsWith(pathMask + File.separator))
                throw new IllegalArgumentException();
        } catch (IOException e){
            // A path that cannot be canonicalized is rejected the same way as an escape.
            throw new IllegalArgumentException();
        }

        Log.d("ShareContentProvider", "openFile: " + file.getAbsolutePath());

        // The requested mode is ignored; the file always opens read-only.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private String getDocDirPath(){
        // Stays null if the cache path cannot be canonicalized.
        String path = null;

        try {
            File dir = new File(getContext().getCacheDir(), "doc/");
            path = dir.getCanonicalPath();
        } catch (Exception e) { }

        return path;
    }

    /**
     * Supports queries with OpenableColumns columns
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d("ShareContentProvider", "query: " + uri.toString());

        if(projection == null){
            projection = DEFAULT_PROJECTION;
        }

        // Arrays are sized to the full projection, but unknown columns are skipped. For
        // {DISPLAY_NAME, "_data", SIZE}, i ends at 2 and the arrays are trimmed to 2.
        String[] columns = new String[projection.length];
        Object[] values = new Object[projection.length];
        int i=0;

        for(String column : projection){
            if(OpenableColumns.DISPLAY_NAME.equals(column)){
                columns[i] = OpenableColumns.DISPLAY_NAME;
                values[i++] = uri.getLastPathSegment();
            }
            else if(OpenableColumns.SIZE.equals(column)){
                columns[i] = OpenableColumns.SIZE;
                // Size is always -1; the file is not opened or measured here.
                values[i++] = -1L;
            }
        }

        columns = copyStrings(columns, i);
        values = copyObjects(values, i);

        // One row always. If no columns were recognized, it has zero columns.
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(values);

        return cursor;
    }

    private static String[] copyStrings(String[] array, int length){
        String[] copy = new String[length];
        System.arraycopy(array, 0, copy, 0, length);
        return copy;
    }

    private static Object[] copyObjects(Object[] array, int length){
        Object[] copy = new Object[length];
        System.arraycopy(array, 0, copy, 0, length);
        return copy;
    }
}
