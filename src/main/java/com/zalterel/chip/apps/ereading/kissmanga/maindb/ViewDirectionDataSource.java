/*
 * Stores and reads one rotation value per comic in the directions table of the shared
 * MangaDatabase, in the same way as the tracking source. getInstance builds a single instance on
 * first use and holds the application context. get_by_id maps the first row that matches the id,
 * and insert and update both write through MangaDatabase.replace. Unlike the tracking source, it
 * has no method that clears the instance.
 */
package com.zalterel.chip.apps.ereading.kissmanga.maindb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalterel.chip.apps.ereading.kissmanga.ob.ViewDirectionItem;

/**
 * Reading directions kept in the directions table, one row per comic id.
 */
public class ViewDirectionDataSource {
    private static ViewDirectionDataSource instance;
    private final Context context;

    private ViewDirectionDataSource(Context context) {
        this.context = context;
    }

    /**
     * synchronized, so concurrent first calls share one instance.
     */
    public static synchronized ViewDirectionDataSource getInstance(Context context) {
        if (instance == null) {
            instance = new ViewDirectionDataSource(context.getApplicationContext());
        }
        return instance;
    }

    public ViewDirectionItem get_by_id(String id) {
        Cursor c = MangaDatabase.get(context).query("directions", null, "id = ?", new String[]{id}, null, null, null);
        // null when no row holds this id; the cursor is closed in both cases.
        ViewDirectionItem item = c.moveToFirst() ? read(c) : null;
        c.close();
        return item;
    }

    public void insert(ViewDirectionItem item) {
        MangaDatabase.replace(MangaDatabase.get(context), "directions", values(item));
    }

    /**
     * Identical to insert.
     */
    public void update(ViewDirectionItem item) {
        insert(item);
    }

    /**
     * Only id and rotation are kept, so read and values must name the same two columns.
     */
    private static ViewDirectionItem read(Cursor c) {
        ViewDirectionItem item = new ViewDirectionItem();
        item.id = MangaDatabase.text(c, "id");
        item.rotation = MangaDatabase.integer(c, "rotation");
        return item;
    }

    private static ContentValues values(ViewDirectionItem item) {
        ContentValues v = new ContentValues();
        v.put("id", item.id);
        v.put("rotation", item.rotation);
        return v;
    }
}
