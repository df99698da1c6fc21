/*
 * Converts between ComicItem objects and rows of the comics table in MangaDatabase. Single saves
 * replace the whole row, while bulk saves merge so that favourite, reading, last_time_reading and
 * rotation stay as they are on stored comics. Every read goes through list(), which orders rows by
 * name and copies each one with read(). destroy() closes the database that the other data sources
 * share too.
 */
package com.zalterel.chip.apps.ereading.kissmanga.maindb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalterel.chip.apps.ereading.kissmanga.ob.ComicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Comics kept in the comics table. favourite, reading, last_time_reading and rotation are local
 * and survive server updates.
 */
public class ComicItemDataSource {
    private static ComicItemDataSource instance;
    private final Context context;

    private ComicItemDataSource(Context context) {
        this.context = context;
    }

    public static synchronized ComicItemDataSource getInstance(Context context) {
        if (instance == null) {
            instance = new ComicItemDataSource(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Closes the shared database and drops this instance.
     */
    public void destroy() {
        // Any data source reopens the database on its next query, and getInstance builds a new
        // instance.
        MangaDatabase.release();
        instance = null;
    }

    public void save(ComicItem item) {
        // The whole row is overwritten, including the local columns, with the item's values.
        MangaDatabase.replace(MangaDatabase.get(context), "comics", values(item));
    }

    public void update(ComicItem item) {
        // Same whole-row replace as save.
        save(item);
    }

    public ComicItem get_by_id(String id) {
        // id is the primary key, so the list holds zero or one comic.
        List<ComicItem> list = list("id = ?", new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    public void saveAllMassive(List<ComicItem> items) {
        List<ContentValues> rows = new ArrayList<>();
        for (ComicItem item : items) {
            rows.add(values(item));
        }
        // Example: if the server sends a comic that is stored with favourite 1, the row gets the
        // new name and views but keeps favourite 1. A comic not yet stored is inserted with the
        // item's own favourite value.
        MangaDatabase.merge(MangaDatabase.get(context), "comics", rows,
                "favourite", "reading", "last_time_reading", "rotation");
    }

    /**
     * Every stored comic, by name.
     */
    public List<ComicItem> listAll() {
        // Null where and args select every row.
        return list(null, null);
    }

    private List<ComicItem> list(String where, String[] args) {
        // Rows come back ordered by name.
        Cursor c = MangaDatabase.get(context).query("comics", null, where, args, null, null, "name");
        List<ComicItem> list = new ArrayList<>();
        while (c.moveToNext()) {
            list.add(read(c));
        }
        c.close();
        return list;
    }

    private static ComicItem read(Cursor c) {
        ComicItem item = new ComicItem();
        item.id = MangaDatabase.text(c, "id");
        item.name = MangaDatabase.text(c, "name");
        item.excerpt = MangaDatabase.text(c, "excerpt");
        item.status = MangaDatabase.text(c, "status");
        item.image = MangaDatabase.text(c, "image");
        item.favourite = MangaDatabase.integer(c, "favourite");
        item.reading = MangaDatabase.integer(c, "reading");
        item.last_time_reading = MangaDatabase.text(c, "last_time_reading");
        item.search = MangaDatabase.text(c, "search");
        item.metadata = MangaDatabase.text(c, "metadata");
        // views is read as a long so large counts fit.
        item.views = c.getLong(c.getColumnIndexOrThrow("views"));
        item.updated_date = MangaDatabase.text(c, "updated_date");
        item.author = MangaDatabase.text(c, "author");
        item.rotation = MangaDatabase.integer(c, "rotation");
        return item;
    }

    private static ContentValues values(ComicItem item) {
        ContentValues v = new ContentValues();
        v.put("id", item.id);
        v.put("name", item.name);
        v.put("excerpt", item.excerpt);
        v.put("status", item.status);
        v.put("image", item.image);
        v.put("favourite", item.favourite);
        v.put("reading", item.reading);
        v.put("last_time_reading", item.last_time_reading);
        v.put("search", item.search);
        v.put("metadata", item.metadata);
        v.put("views", item.views);
        v.put("updated_date", item.updated_date);
        v.put("author", item.author);
        v.put("rotation", item.rotation);
        return v;
    }
}
