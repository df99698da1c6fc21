/*
 * Keeps manga.db open as one process-wide connection and creates its six tables. The database is
 * at version 1. On any upgrade every table is dropped and recreated, which loses all stored rows,
 * including local reading state. Static helpers give the data sources a whole-row replace, a merge
 * of server rows, and column reads by name.
 */
package com.zalterel.chip.apps.ereading.kissmanga.maindb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The app's one SQLite database, manga.db, shared by every data source.
 */
public class MangaDatabase extends SQLiteOpenHelper {
    /**
     * Must list every table created in onCreate so that onUpgrade drops them all.
     */
    private static final String[] TABLES = {"comics", "chapters", "tracking", "authors", "directions", "tags"};
    private static MangaDatabase instance;

    private MangaDatabase(Context context) {
        // Version 1; a null factory gives the default cursors.
        super(context, "manga.db", null, 1);
    }

    /**
     * The shared database, opened with the application context on first use.
     */
    public static synchronized SQLiteDatabase get(Context context) {
        if (instance == null) {
            instance = new MangaDatabase(context.getApplicationContext());
        }
        // The first call creates the file and runs onCreate, and later calls return the already
        // open connection.
        return instance.getWritableDatabase();
    }

    /**
     * Closes the shared database; the next get opens it again.
     */
    public static synchronized void release() {
        if (instance != null) {
            // Clearing the field makes the next get build a new helper and reopen the file.
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE comics (id TEXT PRIMARY KEY, name TEXT, excerpt TEXT, status TEXT, image TEXT,"
                + " favourite INTEGER, reading INTEGER, last_time_reading TEXT, search TEXT, metadata TEXT,"
                + " views INTEGER, updated_date TEXT, author TEXT, rotation INTEGER)");
        db.execSQL("CREATE TABLE chapters (id TEXT PRIMARY KEY, film_id TEXT, episode_name TEXT, episode_no TEXT,"
                + " sort REAL, current_page INTEGER, read TEXT, rotation INTEGER, search TEXT, content TEXT)");
        db.execSQL("CREATE TABLE tracking (id TEXT PRIMARY KEY, chapter_id TEXT, chapter_name TEXT,"
                + " chapter_no TEXT, page INTEGER, film_id TEXT)");
        db.execSQL("CREATE TABLE authors (id TEXT PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE directions (id TEXT PRIMARY KEY, rotation INTEGER)");
        db.execSQL("CREATE TABLE tags (id TEXT PRIMARY KEY, name TEXT, slug TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables are dropped before onCreate runs, because CREATE TABLE fails on a table that
        // already exists.
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /**
     * Writes the whole row, replacing a stored row with the same id.
     */
    public static void replace(SQLiteDatabase db, String table, ContentValues values) {
        // SQLite's REPLACE deletes the old row and inserts the new one, so any column missing from
        // values is not carried over.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores server rows in one transaction: new ids are inserted whole, stored rows get every
     * column except the local ones.
     */
    public static void merge(SQLiteDatabase db, String table, List<ContentValues> rows, String... local) {
        // One transaction makes the whole batch commit together, or not at all if a row throws.
        db.beginTransaction();
        try {
            for (ContentValues row : rows) {
                // Works on a copy so that row keeps the local values for the insert below.
                ContentValues server = new ContentValues(row);
                for (String column : local) {
                    server.remove(column);
                }
                // update returns the number of rows changed; 0 means the id is new, and the full
                // row is inserted.
                if (db.update(table, server, "id = ?", new String[]{row.getAsString("id")}) == 0) {
                    db.insert(table, null, row);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static String text(Cursor c, String column) {
        // getColumnIndexOrThrow throws if the column name is wrong, instead of reading a wrong
        // index.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    public static int integer(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }
}
