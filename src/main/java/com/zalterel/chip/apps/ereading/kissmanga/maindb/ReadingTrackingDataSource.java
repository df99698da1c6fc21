/*
 * Stores and reads one reading position per comic in the tracking table of the shared
 * MangaDatabase. getInstance builds a single instance on first use and holds the application
 * context rather than the context it was given. get_by_id queries by id and maps the first
 * matching row through read. insert and update both write the map built by values through
 * MangaDatabase.replace. destroy releases the database and clears the instance, so the next
 * getInstance call builds a new object.
 */
package com.zalterel.chip.apps.ereading.kissmanga.maindb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalterel.chip.apps.ereading.kissmanga.ob.ReadingTrackingItem;

/**
 * Reading positions kept in the tracking table, one row per comic id.
 */
public class ReadingTrackingDataSource {
    /**
     * Shared by every caller; set only in getInstance and cleared only in destroy.
     */
    private static ReadingTrackingDataSource instance;
    private final Context context;

    private ReadingTrackingDataSource(Context context) {
        this.context = context;
    }

    /**
     * synchronized, so two threads calling at the same moment cannot each build an instance.
     */
    public static synchronized ReadingTrackingDataSource getInstance(Context context) {
        if (instance == null) {
            instance = new ReadingTrackingDataSource(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Closes the shared database and drops this instance.
     */
    public void destroy() {
        // instance is cleared after the release, so a later getInstance call starts over with
        // MangaDatabase.get.
        MangaDatabase.release();
        instance = null;
    }

    public ReadingTrackingItem get_by_id(String id) {
        Cursor c = MangaDatabase.get(context).query("tracking", null, "id = ?", new String[]{id}, null, null, null);
        // Returns null when no row has this id; if several rows matched, only the first would be
        // read.
        ReadingTrackingItem item = c.moveToFirst() ? read(c) : null;
        // Closed only after read has copied every column into the item.
        c.close();
        return item;
    }

    public void insert(ReadingTrackingItem item) {
        MangaDatabase.replace(MangaDatabase.get(context), "tracking", values(item));
    }

    /**
     * Does exactly what insert does; both writes go through MangaDatabase.replace.
     */
    public void update(ReadingTrackingItem item) {
        insert(item);
    }

    /**
     * Reads the cursor's current row by column name, so these names must match the keys put in
     * values for an item to come back unchanged.
     */
    private static ReadingTrackingItem read(Cursor c) {
        ReadingTrackingItem item = new ReadingTrackingItem();
        item.id = MangaDatabase.text(c, "id");
        item.chapter_id = MangaDatabase.text(c, "chapter_id");
        item.chapter_name = MangaDatabase.text(c, "chapter_name");
        item.chapter_no = MangaDatabase.text(c, "chapter_no");
        item.page = MangaDatabase.integer(c, "page");
        item.film_id = MangaDatabase.text(c, "film_id");
        return item;
    }

    /**
     * Keys here must stay equal to the column names read back in read.
     */
    private static ContentValues values(ReadingTrackingItem item) {
        ContentValues v = new ContentValues();
        v.put("id", item.id);
        v.put("chapter_id", item.chapter_id);
        v.put("chapter_name", item.chapter_name);
        v.put("chapter_no", item.chapter_no);
        v.put("page", item.page);
        v.put("film_id", item.film_id);
        return v;
    }
}
