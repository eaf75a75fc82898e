/*
 * Wraps one SQLite file copied from the assets, together with one current cursor, and runs the
 * four Query operations against them. open copies the asset to directory plus name when that file
 * is missing, then opens it directly with SQLiteDatabase.openDatabase; the helper's onCreate and
 * onUpgrade do nothing. A read leaves its cursor on the first row, where getString, getInt,
 * getDouble, moveToNext and getCount use it until closeCursor. A new read replaces that cursor, so
 * only one result can be read at a time.
 */
package com.bridemex.drivingtest.v;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Database extends SQLiteOpenHelper {
    public static String directory;
    public static String name;
    /**
     * Full file path, set by open and used by deleteFile.
     */
    private String path;
    private Cursor cursor;
    private SQLiteDatabase db;

    public Database(Context context, int dbVersion) {
        super(context, name, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Closes the cursor and the database when present and nulls both, so a second call does
     * nothing; it always returns true.
     */
    synchronized public boolean release() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        if (db != null) {
            db.close();
            db = null;
        }
        return true;
    }

    public boolean deleteFile() {
        File file = new File(path);
        return file.delete();
    }

    public boolean fileExists(String file) {
        File tmp = new File(file);
        return tmp.exists();
    }

    /**
     * Streams the bundled asset in 1024-byte chunks into directory plus name, creating parent
     * folders first. Both streams close in finally, and an IOException reaches the caller.
     */
    public void copyFromAssets(Context context) throws IOException {
        InputStream in = context.getAssets().open(ContentRepository.getDbAssetPath(name));
        String file = directory + name;
        File tmp = new File(file);
        File parent = tmp.getParentFile();
        parent.mkdirs();
        OutputStream out = new FileOutputStream(file);
        byte[] chunk = new byte[1024];
        int r;

        try {
            while ((r = in.read(chunk)) > 0) {
                out.write(chunk, 0, r);
            }

            out.flush();
        } finally {
            out.close();
            in.close();
        }
    }

    public boolean open(Context context) {
        boolean ok = true;

        path = directory + name;

        if (fileExists(path) == false) {
            getReadableDatabase();
            // ok turns false only when the copy throws; an existing file counts as success without
            // any copy.
            ok = false;
            try {
                copyFromAssets(context);
                ok = true;
            } catch (IOException ex) {}
        }

        // Closes whatever was open before, then opens the file at path read-write (flags 0 is
        // OPEN_READWRITE), outside the helper's versioning.
        release();

        db = SQLiteDatabase.openDatabase(path, null, 0);
        return ok;
    }

    /**
     * True only when at least one row was deleted.
     */
    public boolean deleteRows(Query query) {
        boolean ok = false;
        int res = db.delete(query.table, query.where, null);

        if(res != 0) ok = true;

        return ok;
    }

    /**
     * Converts each of the first columnCount columns back to its typed value, skipping unknown
     * type codes, and updates the rows matching where. SQLiteDatabase.update returns the number of
     * rows changed, so ok is also true when no row matched.
     */
    public boolean updateRow(Query query) {
        boolean ok = false;
        ContentValues values = new ContentValues();

        for(int i=0; i<query.columnCount; ++i) {
            switch(query.columns[i].type) {
                case Column.COLUMN_TYPE_STRING:
                    values.put(query.columns[i].name, query.columns[i].value);
                    break;
                case Column.COLUMN_TYPE_INT:
                    values.put(query.columns[i].name, Integer.parseInt(query.columns[i].value));
                    break;
                case Column.COLUMN_TYPE_FLOAT:
                    values.put(query.columns[i].name, Double.parseDouble(query.columns[i].value));
                    break;
            }
        }

        int res = db.update(query.table, values, query.where, null);
        if(res != -1) ok = true;

        return ok;
    }

    /**
     * Runs raw SQL into the shared cursor and reports whether a first row exists; the caller
     * closes it with closeCursor.
     */
    public boolean runRaw(String sql) {
        boolean ok = false;
        cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            ok = true;
        }

        return ok;
    }

    public String getString(int i) {
        return cursor.getString(i);
    }

    public int getInt(int i) {
        return cursor.getInt(i);
    }

    public double getDouble(int i) {
        return cursor.getDouble(i);
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    public int getCount() {
        return cursor.getCount();
    }

    /**
     * The query argument is not read; the method closes whatever cursor is current and reports
     * whether there was one.
     */
    public boolean closeCursor(Query query) {
        if(cursor != null) {
            cursor.close();
            cursor = null;

            return true;
        }

        return false;
    }

    /**
     * Selects the names of the first columnCount columns, where a single "*" means all. The cursor
     * is stored even when empty, and the result is true only when a first row exists.
     */
    public boolean queryRows(Query query) {
        boolean ok = false;
        String columns[] = new String[query.columnCount];

        for(int i=0; i<query.columnCount; ++i) {
            columns[i] = query.columns[i].name;
        }

        cursor = db.query(query.table, columns, query.where, null, query.groupBy, null, query.orderBy);
        if(cursor != null && cursor.moveToFirst() == true) {
            ok = true;
        }

        return ok;
    }

    /**
     * Dispatches on query.operation; an unknown code does nothing and returns true.
     */
    public boolean execute(Query query) {
        boolean ok = true;

        switch(query.operation) {
            case OPERATION_DELETE_ROWS:
                ok = deleteRows(query);
                break;
            case OPERATION_UPDATE:
                ok = updateRow(query);
                break;
            case OPERATION_QUERY:
                ok = queryRows(query);
                break;
            case OPERATION_INSERT:
                ok = insertRow(query);
                break;
        }

        return ok;
    }

    /**
     * Converts the columns the same way updateRow does, then inserts one row; true when SQLite
     * returns a row id rather than -1.
     */
    public boolean insertRow(Query query) {
        boolean ok = false;
        ContentValues values = new ContentValues();

        for(int i=0; i<query.columnCount; ++i) {
            switch(query.columns[i].type) {
                case Column.COLUMN_TYPE_STRING:
                    values.put(query.columns[i].name, query.columns[i].value);
                    break;
                case Column.COLUMN_TYPE_INT:
                    values.put(query.columns[i].name, Integer.parseInt(query.columns[i].value));
                    break;
                case Column.COLUMN_TYPE_FLOAT:
                    values.put(query.columns[i].name, Double.parseDouble(query.columns[i].value));
                    break;
            }
        }
        Log.d("INSERT", query.table);
        long res = db.insert(query.table, null, values);
        if(res != -1) ok = true;

        return ok;
    }

    public final static int OPERATION_QUERY = 100;
    public final static int OPERATION_UPDATE = 101;
    public final static int OPERATION_INSERT = 102;
    public final static int OPERATION_DELETE_ROWS = 103;

    /**
     * Compared with the orderBy argument of ContentRepository.queryQuestions; any other value
     * selects sorting by score.
     */
    public final static int ORDER_BY_RANDOM = 1;
    public final static String TABLE_CATEGORIES = "Categorias";
    public final static String TABLE_TEST_STATS = "StatsTestRandom";
    public final static String TABLE_DOCUMENTS = "Documentos";
    public final static String TABLE_QUESTIONS = "Questions";
    public final static String TABLE_PERMISSIONS = "Permisos";
}
