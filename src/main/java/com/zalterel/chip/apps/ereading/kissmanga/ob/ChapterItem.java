package com.zalterel.chip.apps.ereading.kissmanga.ob;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One chapter of a comic. content holds the chapter's page image URLs, one per line.
 */
public class ChapterItem implements Serializable {
    public String id;
    public String film_id;
    public String episode_name;
    public String episode_no;
    public float sort;
    public int current_page;
    public String read;
    public int rotation;
    public String search;
    public String content;
    private transient List<EpisodesItem> episodes;

    /**
     * The page images, built once from content and kept, so every caller sees the same list.
     */
    public List<EpisodesItem> toEpisodeItemList() {
        if (episodes == null) {
            episodes = new ArrayList<>();
            if (content != null) {
                for (String url : content.split("\n")) {
                    if (!url.trim().isEmpty()) {
                        EpisodesItem item = new EpisodesItem();
                        item.stream_url = url.trim();
                        episodes.add(item);
                    }
                }
            }
        }
        return episodes;
    }

    public static class ListChapterWraper {
        public List<ChapterItem> data;
    }
}
