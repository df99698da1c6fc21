/*
 * Reads and writes rows of the authors table through the shared MangaDatabase connection. There is
 * one instance per process, built with the application context so it holds no activity.
 */
package com.zalterel.chip.apps.ereading.kissmanga.maindb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalterel.chip.apps.ereading.kissmanga.ob.AuthorItem;

/**
 * Authors kept in the authors table.
 */
public class AuthorDataSource {
    private static AuthorDataSource instance;
    private final Context context;

    private AuthorDataSource(Context context) {
        this.context = context;
    }

    public static synchronized AuthorDataSource getInstance(Context context) {
        if (instance == null) {
            // The application context outlives any activity that happens to pass itself in.
            instance = new AuthorDataSource(context.getApplicationContext());
        }
        return instance;
    }

    public AuthorItem get_by_id(String id) {
        // Null columns selects every column. id is the primary key, so at most one row comes back.
        Cursor c = MangaDatabase.get(context).query("authors", null, "id = ?", new String[]{id}, null, null, null);
        // Returns null when no author has this id.
        AuthorItem item = c.moveToFirst() ? read(c) : null;
        c.close();
        return item;
    }

    public void insert(AuthorItem item) {
        // A stored author with the same id is overwritten whole.
        MangaDatabase.replace(MangaDatabase.get(context), "authors", values(item));
    }

    private static AuthorItem read(Cursor c) {
        AuthorItem item = new AuthorItem();
        item.id = MangaDatabase.text(c, "id");
        item.name = MangaDatabase.text(c, "name");
        return item;
    }

    private static ContentValues values(AuthorItem item) {
        ContentValues v = new ContentValues();
        v.put("id", item.id);
        v.put("name", item.name);
        return v;
    }
}
