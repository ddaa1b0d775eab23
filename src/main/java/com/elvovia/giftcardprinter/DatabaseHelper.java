/*
 * Stores gift card records in one local SQLite table, whose name, columns and schema come from
 * Giftcard, and offers insert, lookup, listing, count, update, delete and two search methods on
 * it. Each method gets its own connection from getWritableDatabase or getReadableDatabase.
 * insertNote, getAllNotes and deleteNote close that connection before returning. The search
 * methods hand back open cursors that the caller must close. A change of DATABASE_VERSION drops
 * the table and creates it again, so every stored card is lost.
 */
package com.elvovia.giftcardprinter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 5;

    // Database Name
    private static final String DATABASE_NAME = "giftcards_db";

    public DatabaseHelper(Context context) {
        // A null factory selects the default cursor factory. The database file is opened or
        // created only on the first getWritableDatabase or getReadableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet, so changing CREATE_TABLE has no effect
     * on existing installs unless the version is raised too.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create notes table
        db.execSQL(Giftcard.CREATE_TABLE);
    }

    /**
     * Every older version gets the same handling: the table and all its rows are discarded and
     * then rebuilt from the current schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + Giftcard.TABLE_NAME);
        // Create tables again
        onCreate(db);
    }

    /* * Create a giftcard */
    public long insertNote(String giftcard, String amount, String printed) {
        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        Log.e("DH", "insertNote amount: " + amount);
        // id and timestamp are left out and filled by the table defaults, AUTOINCREMENT and
        // CURRENT_TIMESTAMP. A new card always starts unsold and unredeemed, while printed comes
        // from the caller. insert returns the new row id, or -1 if the row could not be written.
        ContentValues values = new ContentValues();
        values.put(Giftcard.COLUMN_NOTE, giftcard);
        values.put(Giftcard.COLUMN_AMOUNT, amount);
        values.put(Giftcard.COLUMN_SOLD, "no");
        values.put(Giftcard.COLUMN_REDEEMED, "no");
        values.put(Giftcard.COLUMN_PRINTED, printed);

        // insert row
        long id = db.insert(Giftcard.TABLE_NAME, null, values);

        // close db connection
        db.close();

        // return newly inserted row id
        return id;
    }

    /* * get single giftcard */
    public Giftcard getNote(long id) {
        // get readable database as we are not inserting anything
        SQLiteDatabase db = this.getReadableDatabase();

        // The filter is on the primary key, so the result has at most one row. Values are read
        // back by column name, so the projection order does not matter.
        Cursor cursor = db.query(Giftcard.TABLE_NAME,
                new String[]{Giftcard.COLUMN_ID, Giftcard.COLUMN_NOTE, Giftcard.COLUMN_AMOUNT,
                        Giftcard.COLUMN_SOLD, Giftcard.COLUMN_REDEEMED, Giftcard.COLUMN_PRINTED,
                        Giftcard.COLUMN_TIMESTAMP},
                Giftcard.COLUMN_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        // The constructor takes timestamp as its third argument, ahead of amount, which differs
        // from the column order in the table.
        Giftcard note = new Giftcard(
                cursor.getInt(cursor.getColumnIndex(Giftcard.COLUMN_ID)),
                cursor.getString(cursor.getColumnIndex(Giftcard.COLUMN_NOTE)),
                cursor.getString(cursor.getColumnIndex(Giftcard.COLUMN_TIMESTAMP)),
                cursor.getString(cursor.getColumnIndex(Giftcard.COLUMN_AMOUNT)),
                cursor.getString(cursor.getColumnIndex(Giftcard.COLUMN_SOLD)),
                cursor.getString(cursor.getColumnIndex(Giftcard.COLUMN_REDEEMED)),
                cursor.getString(cursor.getColumnIndex(Giftcard.COLUMN_PRINTED)));

        cursor.close();

        return note;
    }


    /* * get all giftcards */
    public List<Giftcard> getAllNotes() {
        List<Giftcard> notes = new ArrayList<>();
        // CURRENT_TIMESTAMP stores text in the form "YYYY-MM-DD HH:MM:SS", so sorting it as text
        // DESC puts the newest card first.
        String selectQuery = "SELECT  * FROM " + Giftcard.TABLE_NAME + " ORDER BY " + Giftcard.COLUMN_TIMESTAMP + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // On an empty table moveToFirst returns false and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                Giftcard note = new Giftcard();
                note.setId(cursor.getInt(cursor.getColumnIndex(Giftcard.COLUMN_ID)));
                note.setGiftcard(cursor.getString(cursor.getColumnIndex(Giftcard.COLUMN_NOTE)));
                note.setAmount(cursor.getString(cursor.getColumnIndex(Giftcard.COLUMN_AMOUNT)));
                note.setSold(cursor.getString(cursor.getColumnIndex(Giftcard.COLUMN_SOLD)));
                note.setRedeemed(cursor.getString(cursor.getColumnIndex(Giftcard.COLUMN_REDEEMED)));
                note.setPrinted(cursor.getString(cursor.getColumnIndex(Giftcard.COLUMN_PRINTED)));
                note.setTimestamp(cursor.getString(cursor.getColumnIndex(Giftcard.COLUMN_TIMESTAMP)));

                notes.add(note);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // close db connection
        db.close();

        // return notes list
        return notes;
    }

    /* * getting giftcards count */
    public int getNotesCount() {
        // The count comes from loading every row and reading the cursor's row count, so three
        // stored cards give 3.
        String countQuery = "SELECT  * FROM " + Giftcard.TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /* * Updating a giftcard */
    public int updateNote(Giftcard note) {
        // Writes all five editable columns from the object and picks the row by its id. timestamp
        // is not written, so the creation time is kept. The return value is the number of rows
        // changed: 1 for an existing id, 0 otherwise.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Giftcard.COLUMN_NOTE, note.getGiftcard());
        values.put(Giftcard.COLUMN_AMOUNT, note.getAmount());
        values.put(Giftcard.COLUMN_SOLD, note.getSold());
        values.put(Giftcard.COLUMN_REDEEMED, note.getRedeemed());
        values.put(Giftcard.COLUMN_PRINTED, note.getPrinted());

        // updating row
        return db.update(Giftcard.TABLE_NAME, values, Giftcard.COLUMN_ID + " = ?",
                new String[]{String.valueOf(note.getId())});
    }

    /* * Deleting a giftcard */
    public void deleteNote(Giftcard note) {
        SQLiteDatabase db = this.getWritableDatabase();
        // An id with no matching row deletes nothing and raises no error.
        db.delete(Giftcard.TABLE_NAME, Giftcard.COLUMN_ID + " = ?",
                new String[]{String.valueOf(note.getId())});
        db.close();
    }

    public Cursor getWordMatches(String query, String[] columns) {
        // A trailing "%" makes this a prefix match. The columns argument is not used; only the
        // giftcard column is returned.
        String selection = Giftcard.COLUMN_NOTE + " LIKE ?";
        // Because this is a LIKE, "%" and "_" inside query also act as wildcards. SQLite's LIKE
        // ignores ASCII case by default, so "ab" matches "AB12" but not "XAB1".
        String[] selectionArgs = new String[]{query + "%"};

        return query(selection, selectionArgs, new String[]{Giftcard.COLUMN_NOTE});
    }

    /**
     * Returns null both when no cursor is produced and when no row matches, so callers test for
     * null rather than for an empty cursor. A non-null result is already on its first row.
     */
    private Cursor query(String selection, String[] selectionArgs, String[] columns) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(Giftcard.TABLE_NAME);

        Cursor cursor = builder.query(this.getReadableDatabase(),
                columns, selection, selectionArgs, null, null, null);

        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * A null or empty filter returns every row. Otherwise the value is matched as a substring:
     * filter "25" on column "amount" matches "25" and "125". selected is placed directly into the
     * SQL text, so it must be one of the Giftcard column names.
     */
    public Cursor fetchdatabyfilter(String filter, String selected) throws SQLException {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor mCursor = null;
        if (filter == null || filter.length() == 0) {
            mCursor = db.rawQuery("SELECT * FROM " + Giftcard.TABLE_NAME, null);
        } else {
            mCursor =
                    db.rawQuery("SELECT * FROM " + Giftcard.TABLE_NAME + " WHERE " + selected + " like ?",
                            new String[]{"%" + filter + "%"});
        }

        // moveToFirst returns false when no row matches and leaves the cursor before the first
        // row, so callers should check the count before reading.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
}
