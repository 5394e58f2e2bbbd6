/*
 * Stores notes in a SQLite table and reads them back. One shared helper is handed out by
 * getInstance. InitDB creates the table if needed and resets the static orderBy to date_time.
 * getAllNotes uses orderBy as its ORDER BY column, and the setOrderby methods change it, with most
 * of them also saving it as notes_idx in local_settings. Reading rows fetches every column as text
 * and parses id, priority and deleted with Integer.parseInt.
 */
package com.dravonex.my_secure_notes;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class DBHandler_Notes extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "mySecureAndroid";
    // Database Table names
    private static final String TABLE_NOTES = "notes";
    // Notes Table Columns names
    private static final String KEY_ID = "id";
    /**
     * Stored as INTEGER; rows added through onUpgrade get 0.
     */
    private static final String FLD_DELETED = "deleted"; // boolean
    private static final String FLD_TITLE = "title";
    private static final String FLD_NOTE = "note";
    private static final String FLD_DATETIME = "date_time";
    /**
     * Rows that gained this column through onUpgrade get 2.
     */
    private static final String FLD_PRIORITY = "priority"; // Integer

    /**
     * Column name used as ORDER BY in getAllNotes, shared by every caller because it is static;
     * while it is still null, rows come back in no set order.
     */
    public static String orderBy;
    private static DBHandler_Notes mInstance= null;

    // Constructor
    public DBHandler_Notes(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The first call creates the helper from the application context; later calls return that same
     * object whatever context they pass.
     */
    public static DBHandler_Notes getInstance(Context ctx) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            mInstance = new DBHandler_Notes(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Can run many times because of "if not exists". It also sets the file version to 3, so the
     * helper sees no version change afterwards. It resets orderBy to date_time on each call, so an
     * order restored before InitDB is overwritten.
     */
    public static void InitDB(SQLiteDatabase db) {
        // Creating Tables
        String CREATE_NOTES_TABLE = "CREATE TABLE if not exists " + TABLE_NOTES + "(" + KEY_ID
                + " INTEGER PRIMARY KEY," + FLD_TITLE + " TEXT,"
                + FLD_NOTE + " TEXT," + FLD_DATETIME + " TEXT,"
                + FLD_PRIORITY + " INTEGER," + FLD_DELETED + " INTEGER"
                + ")";
        db.execSQL(CREATE_NOTES_TABLE);

        // Update database version
        db.setVersion(DATABASE_VERSION);

        // initialize default orderBy setting
        orderBy = FLD_DATETIME;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        InitDB( db );
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds deleted and then priority, filling existing rows with 0 and 2. Both statements
        // share one try, so an exception on the first means the second is not run.
        String upgradeQuery = "ALTER TABLE " + TABLE_NOTES  + " ADD COLUMN " + FLD_PRIORITY + " INTEGER DEFAULT 2;";
        String upgradeQuery2 = "ALTER TABLE " + TABLE_NOTES  + " ADD COLUMN " + FLD_DELETED + " INTEGER DEFAULT 0;";

        try {
            db.execSQL(upgradeQuery2);
            db.execSQL(upgradeQuery);
        } catch(Exception ex) {
            // ignored: the columns may already exist
        }
    }

    /**
     * Saves the current orderBy under notes_idx; commit writes synchronously.
     */
    static void SaveIndex(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("local_settings", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("notes_idx", orderBy);
        editor.commit();
    }

    /**
     * Empty text falls back to date_time; any other text becomes the ORDER BY column as given, for
     * example "title".
     */
    static void setOrderby(String newIndex){
        if (newIndex.length()==0) {
            orderBy = FLD_DATETIME;
        } else {
            orderBy = newIndex;
        }
    }

    static void setOrderbyTitle(Context ctx) {
        orderBy = FLD_TITLE;
        SaveIndex( ctx );
    }
    static void setOrderbyDate(Context ctx) {
        orderBy = FLD_DATETIME;
        SaveIndex( ctx );
    }
    static void setOrderbyPriority(Context ctx){
        orderBy = FLD_PRIORITY;
        SaveIndex( ctx );
    }
    static void setOrderbyDeleted(Context ctx){
        orderBy = FLD_DELETED;
        SaveIndex( ctx );
    }

    /**
     * No id is put, so SQLite assigns the INTEGER PRIMARY KEY. The connection is closed after the
     * insert.
     */
    void addNote(myNote note) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FLD_TITLE, note.getTitle());
        values.put(FLD_NOTE, note.getNote());
        values.put(FLD_DATETIME, note.getDateTime());
        values.put(FLD_PRIORITY, note.getPriority());
        values.put(FLD_DELETED, note.getDeleted());

        // Inserting Row
        db.insert(TABLE_NOTES, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Looks up one row by id; each column is read as text and the numeric ones are parsed.
     */
    myNote getNote(int id) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(TABLE_NOTES, new String[] { KEY_ID,
                        FLD_TITLE, FLD_NOTE, FLD_DATETIME, FLD_PRIORITY, FLD_DELETED }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        myNote note = null;
        if (cursor != null) {
            cursor.moveToFirst();
            note = new myNote(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getString(2),
                    cursor.getString(3),
                    Integer.parseInt(cursor.getString(4)),
                    Integer.parseInt(cursor.getString(5)));
            cursor.close();
        }
        return note;
    }

    /**
     * Empty query text returns every row, including rows flagged deleted. Otherwise titles are
     * matched with LIKE %query% as a bound argument, so quotes cannot change the SQL, while % and
     * _ still act as wildcards. For example, "shop" matches "Shopping list", since SQLite LIKE
     * ignores ASCII case.
     */
    public ArrayList<myNote> getAllNotes(String query) {
        ArrayList<myNote> noteList = new ArrayList<myNote>();
        // Select All Query
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;

        if (query.length() == 0) {
            cursor = db.query(TABLE_NOTES, new String[] { KEY_ID, FLD_TITLE,
                    FLD_NOTE, FLD_DATETIME, FLD_PRIORITY, FLD_DELETED }, null, null, null, null, orderBy, null);
        } else {
            String[] whereArgs = { "%" + query + "%" };
            cursor = db.query(TABLE_NOTES, new String[] { KEY_ID, FLD_TITLE,
                    FLD_NOTE, FLD_DATETIME, FLD_PRIORITY, FLD_DELETED }, FLD_TITLE + " LIKE ?", whereArgs, null,
                    null, orderBy, null);
        }
        if (cursor != null) {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    myNote note = new myNote();
                    note.setId(Integer.parseInt(cursor.getString(0)));
                    note.setTitle(cursor.getString(1));
                    note.setNote(cursor.getString(2));
                    note.setDateTime(cursor.getString(3));
                    note.setPriority(Integer.parseInt(cursor.getString(4)));
                    note.setDeleted(Integer.parseInt(cursor.getString(5)));
                    // Adding note to list
                    noteList.add(note);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // return note list
        return noteList;
    }


    /**
     * Copies the whole of src into dst, overwriting dst, through one channel transfer; both
     * channels are closed in finally.
     */
    private static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Rewrites all five value columns of the row whose id matches and returns the number of rows
     * changed, which is 0 when no such id exists. Unlike addNote, the connection stays open.
     */
    public int updateNote(myNote note) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FLD_TITLE, note.getTitle());
        values.put(FLD_NOTE, note.getNote());
        values.put(FLD_DATETIME, note.getDateTime());
        values.put(FLD_PRIORITY, note.getPriority());
        values.put(FLD_DELETED, note.getDeleted());

        // Updating row
        int x = db.update(TABLE_NOTES, values, KEY_ID + " = ?",
                new String[] { String.valueOf(note.getId()) });

        return x;
    }

    /**
     * Deleting an id that does not exist removes nothing and raises no error.
     */
    public void deleteNote(int NoteId) {
        SQLiteDatabase db = getWritableDatabase();

        db.delete(TABLE_NOTES, KEY_ID + " = ?",
                new String[] { String.valueOf(NoteId) });
        db.close();
    }

    /**
     * Counts every row, including those flagged deleted, by loading them all into a cursor.
     */
    public int getNotesCount() {
        String countQuery = "SELECT  * FROM " + TABLE_NOTES;
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(countQuery, null);
        int x = cursor.getCount();
        cursor.close();
        return x;
    }

}
