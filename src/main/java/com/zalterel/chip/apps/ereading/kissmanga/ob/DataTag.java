/*
 * Carries a list of TagItem records under data.
 */
package com.zalterel.chip.apps.ereading.kissmanga.ob;

import java.util.List;

public class DataTag {
    public List<TagItem> data;
}
