package com.zalterel.chip.apps.ereading.kissmanga.ob;

import java.io.Serializable;

/**
 * Reading position of one comic; id is the comic id. Empty texts mean nothing read yet.
 */
public class ReadingTrackingItem implements Serializable {
    public String id = "";
    public String chapter_id = "";
    public String chapter_name = "";
    public String chapter_no = "";
    public int page;
    public String film_id = "";
}
