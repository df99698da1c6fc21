/*
 * Serializable record of one comic: its details, user flags such as favourite and reading, the
 * search text and a rotation. ListItemWrapper carries a list of these records under data.
 */
package com.zalterel.chip.apps.ereading.kissmanga.ob;

import java.io.Serializable;
import java.util.List;

public class ComicItem implements Serializable {
    public String id;
    public String name;
    public String excerpt;
    public String status;
    public String image;
    public int favourite;
    public int reading;
    public String last_time_reading;
    public String search;
    public String metadata;
    public long views;
    public String updated_date;
    public String author;
    public int rotation;

    /**
     * "0" when the comic has never been opened.
     */
    public String getLastTimeReading() {
        // Null and empty both come back as "0", so callers never get null or an empty string.
        return last_time_reading == null || last_time_reading.isEmpty() ? "0" : last_time_reading;
    }

    public static class ListItemWrapper {
        public List<ComicItem> data;
    }
}
