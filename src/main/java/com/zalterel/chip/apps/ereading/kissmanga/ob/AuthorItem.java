/*
 * Serializable author record holding an id and a name; AuthorWraper carries one such record under
 * data.
 */
package com.zalterel.chip.apps.ereading.kissmanga.ob;

import java.io.Serializable;

public class AuthorItem implements Serializable {
    public String id;
    public String name;

    public static class AuthorWraper {
        public AuthorItem data;
    }
}
