package com.zalterel.chip.apps.ereading.kissmanga.ob;

import java.io.Serializable;

/**
 * One page image of a chapter.
 */
public class EpisodesItem implements Serializable {
    public String stream_url;

    public String getStreamUrl() {
        return stream_url;
    }
}
