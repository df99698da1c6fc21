/*
 * Converts between ChapterItem objects and rows of the chapters table in MangaDatabase. Every read
 * goes through list(), which runs one query and copies each row with read(); first() limits that
 * query to one row. Bulk saves go through MangaDatabase.merge so the local columns are kept, while
 * update() replaces the whole row. destroy() closes the database shared with the other data
 * sources, and any of them reopens it on its next query.
 */
package com.zalterel.chip.apps.ereading.kissmanga.maindb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Chapters kept in the chapters table. current_page, read and rotation are local and survive
 * server updates.
 */
public class ChapterItemDataSource {
    public static ChapterItemDataSource instance;
    private final Context context;

    private ChapterItemDataSource(Context context) {
        this.context = context;
    }

    public static synchronized ChapterItemDataSource getInstance(Context context) {
        if (instance == null) {
            instance = new ChapterItemDataSource(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Closes the shared database and drops this instance.
     */
    public void destroy() {
        MangaDatabase.release();
        // The next getInstance call builds a fresh instance.
        instance = null;
    }

    /**
     * Rows where key = value, ordered; limit -1 returns them all.
     */
    public List<ChapterItem> get_list_by_equal(int limit, int offset, String key, String value, String orderBy,
                                               String orderType) {
        // key and orderBy are pasted into the SQL, so they must be column names, and orderType
        // must be ASC or DESC. Example: limit 20 with offset 40 gives the limit clause "40,20",
        // which skips 40 rows and takes 20. A negative offset is treated as 0.
        return list(key + " = ?", new String[]{value}, orderBy + " " + orderType,
                limit < 0 ? null : Math.max(offset, 0) + "," + limit);
    }

    public void saveAll(List<ChapterItem> items) {
        List<ContentValues> rows = new ArrayList<>();
        for (ChapterItem item : items) {
            rows.add(values(item));
        }
        // Stored chapters keep their current_page, read and rotation, and new chapters are
        // inserted with every value.
        MangaDatabase.merge(MangaDatabase.get(context), "chapters", rows, "current_page", "read", "rotation");
    }

    public void insertAll(List<ChapterItem> items) {
        // Same as saveAll, so it also keeps local state on chapters that are already stored.
        saveAll(items);
    }

    public ChapterItem get_by_id(String id) {
        return first("id = ?", new String[]{id}, null);
    }

    /**
     * The comic's chapter 1 (episode_no "1"), or null when it is not stored.
     */
    public ChapterItem getFirstChapter(String filmId) {
        // episode_no is compared as text, so a chapter stored with "01" does not match.
        return first("film_id = ? AND episode_no = ?", new String[]{filmId, "1"}, null);
    }

    /**
     * The first row where every key equals its value.
     */
    public ChapterItem find_by(String[] keys, String[] values) {
        // Example: keys {"film_id", "read"} give the clause "film_id = ? AND read = ?". values
        // must match keys in count and order.
        return first(TextUtils.join(" = ? AND ", keys) + " = ?", values, null);
    }

    public void update(ChapterItem item) {
        // Writes every column, so the local columns become whatever the item holds.
        MangaDatabase.replace(MangaDatabase.get(context), "chapters", values(item));
    }

    /**
     * The nearest other chapter of the comic: "<" looks at sort <= the value from the highest
     * down, anything else at sort >= the value from the lowest up.
     */
    public ChapterItem rawQuery(String chapId, String filmId, String comparator, String sort) {
        // Example with sort "5": "<" takes the highest sort at or below 5, picking 4.5 over 4. Any
        // other comparator takes the lowest sort at or above 5. Because the comparison includes
        // equality, a different chapter with the same sort can be returned, while id != ? excludes
        // the chapter itself.
        boolean prev = "<".equals(comparator);
        return first("film_id = ? AND id != ? AND sort " + (prev ? "<=" : ">=") + " ?", new String[]{filmId, chapId, sort},
                prev ? "sort DESC" : "sort ASC");
    }

    private ChapterItem first(String where, String[] args, String orderBy) {
        // The "1" limit is applied in SQL, so only one row is read from the cursor.
        List<ChapterItem> list = list(where, args, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    private List<ChapterItem> list(String where, String[] args, String orderBy, String limit) {
        Cursor c = MangaDatabase.get(context).query("chapters", null, where, args, null, null, orderBy, limit);
        List<ChapterItem> list = new ArrayList<>();
        while (c.moveToNext()) {
            list.add(read(c));
        }
        c.close();
        return list;
    }

    private static ChapterItem read(Cursor c) {
        ChapterItem item = new ChapterItem();
        item.id = MangaDatabase.text(c, "id");
        item.film_id = MangaDatabase.text(c, "film_id");
        item.episode_name = MangaDatabase.text(c, "episode_name");
        item.episode_no = MangaDatabase.text(c, "episode_no");
        // sort is a REAL column, read as a float for the ordering above.
        item.sort = c.getFloat(c.getColumnIndexOrThrow("sort"));
        item.current_page = MangaDatabase.integer(c, "current_page");
        item.read = MangaDatabase.text(c, "read");
        item.rotation = MangaDatabase.integer(c, "rotation");
        item.search = MangaDatabase.text(c, "search");
        item.content = MangaDatabase.text(c, "content");
        return item;
    }

    private static ContentValues values(ChapterItem item) {
        ContentValues v = new ContentValues();
        v.put("id", item.id);
        v.put("film_id", item.film_id);
        v.put("episode_name", item.episode_name);
        v.put("episode_no", item.episode_no);
        v.put("sort", item.sort);
        v.put("current_page", item.current_page);
        v.put("read", item.read);
        v.put("rotation", item.rotation);
        v.put("search", item.search);
        v.put("content", item.content);
        return v;
    }
}
