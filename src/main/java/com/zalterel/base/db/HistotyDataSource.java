package com.zalterel.base.db;

import android.content.Context;

import com.zalterel.chip.apps.ereading.kissmanga.maindb.MangaDatabase;

/**
 * Has no table of its own: it only holds the shared database open for the application's lifetime.
 */
public class HistotyDataSource {
    private static HistotyDataSource instance;

    private HistotyDataSource(Context context) {
        MangaDatabase.get(context);
    }

    public static synchronized HistotyDataSource getInstance(Context context) {
        if (instance == null) {
            instance = new HistotyDataSource(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Closes the shared database and drops this instance.
     */
    public void destroy() {
        MangaDatabase.release();
        instance = null;
    }
}
