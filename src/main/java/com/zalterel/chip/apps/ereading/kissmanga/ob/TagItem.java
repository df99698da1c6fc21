/*
 * Serializable tag record with an id, a name, a slug and a checked flag.
 */
package com.zalterel.chip.apps.ereading.kissmanga.ob;

import java.io.Serializable;

public class TagItem implements Serializable {
    public String id;
    public String name;
    public String slug;
    public boolean isCheck;
}
