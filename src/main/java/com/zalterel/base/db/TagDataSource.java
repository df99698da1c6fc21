/*
 * Reads and writes genre tags in the tags table of the shared database, which it gets from
 * MangaDatabase.get on every call, so the single instance keeps only a context and no open handle.
 * insert stores a tag's id, name and slug; listAll reads every row back through read in rowid
 * order; count gives the number of rows.
 */
package com.zalterel.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zalterel.chip.apps.ereading.kissmanga.maindb.MangaDatabase;
import com.zalterel.chip.apps.ereading.kissmanga.ob.TagItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Genre tags kept in the tags table, listed in insertion order.
 */
public class TagDataSource {
    private static TagDataSource instance;
    private final Context context;

    private TagDataSource(Context context) {
        this.context = context;
    }

    public static synchronized TagDataSource getInstance(Context context) {
        if (instance == null) {
            // Only the application context is stored, so the shared instance never holds on to the
            // activity that first asked for it.
            instance = new TagDataSource(context.getApplicationContext());
        }
        return instance;
    }

    public long count() {
        return DatabaseUtils.queryNumEntries(MangaDatabase.get(context), "tags");
    }

    public void insert(TagItem item) {
        ContentValues v = new ContentValues();
        v.put("id", item.id);
        v.put("name", item.name);
        v.put("slug", item.slug);
        MangaDatabase.replace(MangaDatabase.get(context), "tags", v);
    }

    public List<TagItem> listAll() {
        // Null columns selects every column, and ordering by rowid returns the rows in the order
        // SQLite gave them row ids.
        Cursor c = MangaDatabase.get(context).query("tags", null, null, null, null, null, "rowid");
        List<TagItem> list = new ArrayList<>();
        while (c.moveToNext()) {
            list.add(read(c));
        }
        c.close();
        return list;
    }

    private static TagItem read(Cursor c) {
        TagItem item = new TagItem();
        item.id = MangaDatabase.text(c, "id");
        item.name = MangaDatabase.text(c, "name");
        item.slug = MangaDatabase.text(c, "slug");
        return item;
    }
}
